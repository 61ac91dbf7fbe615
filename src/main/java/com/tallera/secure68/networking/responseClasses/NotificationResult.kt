/*
 * Lists the recipients a new thread could not reach in three groups; the first two hold MsmContact
 * objects, and ContactsNotFound holds only strings.
 */
package com.tallera.secure68.networking.responseClasses

import com.google.gson.annotations.SerializedName

data class NotificationResult(
    @SerializedName("ContactsNotNotified")
    val contactsNotNotified: List<MsmContact>,

    @SerializedName("ContactsWithoutDevices")
    val contactsWithoutDevices: List<MsmContact>,

    @SerializedName("ContactsNotFound")
    val contactsNotFound: List<String>
)
