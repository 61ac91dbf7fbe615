/*
 * Gives a short summary of one contact, as listed in a thread's ContactDetails array.
 */
package com.tallera.secure68.networking.responseClasses

import com.google.gson.annotations.SerializedName

/**
 * Each field is filled from the capitalized JSON key in its annotation, and pictureVersion is read
 * as a plain Int.
 */
data class PartialContactDetail(
    @SerializedName("ContactId")
    val contactId: Int,

    @SerializedName("Name")
    val name: String,

    @SerializedName("Deleted")
    val deleted: Boolean,

    @SerializedName("DisableNotifications")
    val disableNotifications: Boolean,

    @SerializedName("PictureVersion")
    val pictureVersion: Int
)
