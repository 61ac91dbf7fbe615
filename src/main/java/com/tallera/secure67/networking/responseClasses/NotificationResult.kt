/*
 * Groups contacts a notification missed, by reason: not notified, without devices, or not found;
 * the last holds plain strings, not MsmContact objects.
 */
package com.tallera.secure67.networking.responseClasses

import com.google.gson.annotations.SerializedName

data class NotificationResult(
    @SerializedName("ContactsNotNotified")
    val contactsNotNotified: List<MsmContact>,
    @SerializedName("ContactsWithoutDevices")
    val contactsWithoutDevices: List<MsmContact>,
    @SerializedName("ContactsNotFound")
    val contactsNotFound: List<String>
)
