/*
 * Describes one contact parsed from JSON with Gson: display name, notification and away-message
 * settings with start and end dates, picture flag and version, phone numbers, and hidden and
 * inactive flags.
 */
package com.tallera.secure68.networking.responseClasses

import com.tallera.secure68.models.MsmDate
import com.google.gson.annotations.SerializedName

data class MsmContact(
    @SerializedName("ContactId") val contactId: Int,
    @SerializedName("Name") val name: String,
    @SerializedName("DisableNotifications") val disableNotifications: Boolean,
    @SerializedName("AwayMessage") val awayMessage: String,
    @SerializedName("AwayStart") val awayStart: MsmDate,
    @SerializedName("AwayEnd") val awayEnd: MsmDate,
    @SerializedName("HasPicture") val hasPicture: Boolean,
    @SerializedName("PictureVersion") val pictureVersion: Int,
    @SerializedName("PhoneNumber") val phoneNumber : String,
    @SerializedName("DevicePhoneNumbers") val devicePhoneNumbers: List<String>?,
    @SerializedName("Hidden") val hidden: Boolean,
    @SerializedName("Inactive") val inactive: Boolean
)
