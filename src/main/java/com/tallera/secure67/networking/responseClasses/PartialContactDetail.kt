/*
 * Gson mapping of a contact summary with a numeric id, display name, deletion and
 * notification-disable flags, and a picture version number.
 */
package com.tallera.secure67.networking.responseClasses

import com.google.gson.annotations.SerializedName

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
