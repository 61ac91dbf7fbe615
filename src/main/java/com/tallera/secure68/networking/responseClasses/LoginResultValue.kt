package com.tallera.secure68.networking.responseClasses

import com.tallera.secure68.models.MsmDate
import com.google.gson.annotations.SerializedName

/**
 * A data class received in the Login Service reply
 * that describes the logged in user.
 */
data class LoginResultValue(
    @SerializedName("UserName") val userName: String,
    @SerializedName("IntervalSeconds") val intervalSeconds: Int,
    @SerializedName("Notifications") val notifications: Int,
    @SerializedName("ISAppsUserName") val isAppsUserName: String,
    @SerializedName("ISAppsPassword") val isAppsPassword: String,
    @SerializedName("Sound") val sound: Int,
    @SerializedName("HighPrioritySound") val highPrioritySound: Int,
    @SerializedName("Email") val email: String,
    @SerializedName("PasswordUpdateUTC") val passwordUpdateUTC: MsmDate,
    @SerializedName("PasscodeUpdateUTC") val passcodeUpdateUTC: MsmDate,
    @SerializedName("ForcePasswordChange") val forcePasswordChange: Boolean,
    @SerializedName("ThemeColor") val themeColor: Int,
    @SerializedName("ThemeLight") val themeLight: Int,
    @SerializedName("ContactId") val contactId: Int,
    @SerializedName("Name") val name: String,
    @SerializedName("DisableNotifications") val disableNotifications: Boolean,
    @SerializedName("AwayMessage") val awayMessage: String,
    @SerializedName("AwayStart") val awayStart: MsmDate,
    @SerializedName("AwayEnd") val awayEnd: MsmDate,
    @SerializedName("HasPicture") val hasPicture: Boolean,
    @SerializedName("PictureVersion") val pictureVersion: Int,
    @SerializedName("PhoneNumber") val phoneNumber: String,
    @SerializedName("DevicePhoneNumbers") val devicePhoneNumbers: ArrayList<String>,
    @SerializedName("Hidden") val hidden: Boolean,
    @SerializedName("Inactive") val inactive: Boolean
)
