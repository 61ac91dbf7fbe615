/*
 * Carries the values of a login response, each bound by its JSON key, and exposes the nullable
 * text and list fields through non-null getters. Private nullable properties receive the raw
 * values, and the public getters replace null with an empty string or an empty list, so callers
 * need no null checks. hasPicture builds on the pictureHash getter.
 */
package com.tallera.secure70.networking.resultClasses

import com.tallera.secure70.models.MsmDate
import com.google.gson.annotations.SerializedName

/**
 * Fields declared with non-null types, such as the MsmDate values and the numbers, are exposed as
 * received, with no fallback.
 */
data class LoginResultValue(
    @SerializedName("ContactId") val contactId: Int,
    @SerializedName("Name") private val _name: String?,
    @SerializedName("DisableNotifications") val disableNotifications: Boolean,
    @SerializedName("AwayMessage") private val _awayMessage: String?,

    @SerializedName("PictureHash") private val _pictureHash: String?,
    @SerializedName("PhoneNumber") private val _phoneNumber: String?,
    @SerializedName("DevicePhoneNumbers") private val _devicePhoneNumbers: List<String>?,
    @SerializedName("Hidden") val hidden: Boolean,

    @SerializedName("Inactive") val inactive: Boolean,
    @SerializedName("AwayStart") val awayStart: MsmDate,
    @SerializedName("AwayEnd") val awayEnd: MsmDate,
    @SerializedName("UserName") private val _userName: String?,

    @SerializedName("IntervalSeconds") val intervalSeconds: Int,
    @SerializedName("Notifications") val notifications: Int,
    @SerializedName("ISAppsUserName") private val _isAppsUserName: String?,
    @SerializedName("ISAppsPassword") private val _isAppsPassword: String?,
    @SerializedName("Email") private val _email: String?,

    @SerializedName("PasswordUpdateUTC") val passwordUpdateUTC: MsmDate,
    @SerializedName("PasscodeUpdateUTC") val passcodeUpdateUTC: MsmDate,
    @SerializedName("ForcePasswordChange") val forcePasswordChange: Boolean,
    @SerializedName("ThemeColor") val themeColor: Int,

    @SerializedName("ThemeLight") val themeLight: Int,
    @SerializedName("Sound") val sound: Int,
    @SerializedName("HighPrioritySound") val highPrioritySound: Int
)
{
    // Each getter applies its fallback on every read and stores nothing, so the private value
    // stays null.
    val name: String
        get() = _name ?: ""
    val email: String
        get() = _email ?: ""
    val awayMessage: String
        get() = _awayMessage ?: ""
    val pictureHash: String
        get() = _pictureHash ?: ""
    val phoneNumber: String
        get() = _phoneNumber ?: ""
    // A null DevicePhoneNumbers gives a fresh empty list.
    val devicePhoneNumbers: List<String>
        get() = _devicePhoneNumbers ?: listOf()
    val userName: String
        get() = _userName ?: ""
    val isAppsUserName: String
        get() = _isAppsUserName ?: ""
    val isAppsPassword: String
        get() = _isAppsPassword ?: ""

    // Both a missing and an empty PictureHash give false, because the getter turns null into "".
    val hasPicture get(): Boolean{
        return (this.pictureHash.length > 0)
    }
}
