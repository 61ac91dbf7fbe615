/*
 * Holds a login response whose fields are mapped from JSON keys through Gson's @SerializedName,
 * and exposes them through accessors that never return null. The token and the four lists are
 * stored as nullable private fields and read through getters that supply an empty value instead.
 * Contact id, picture flag, picture hash and name are forwarded from the nested value object,
 * which lets this result serve as ContactPictureData.
 */
package com.tallera.secure70.networking.resultClasses

import com.tallera.common.enums.ResultCodes
import com.tallera.secure70.models.ContactPictureData
import com.google.gson.annotations.SerializedName

data class LoginResult(
    @SerializedName("ResultCode")
    val resultCode: ResultCodes,
    @SerializedName("Value")
    val value: LoginResultValue,
    @SerializedName("Token")
    private val _token: String?,
    @SerializedName("HasPasscode")
    val hasPasscode: Boolean,
    @SerializedName("PasswordRequired")
    val passwordRequired: Boolean,
    @SerializedName("PasscodeRequired")
    val passcodeRequired: Boolean,
    @SerializedName("Configuration")
    val configuration: SystemConfig,
    @SerializedName("Responses")
    private val _quickPhrases: List<QuickPhrase>?,
    @SerializedName("AwayMessages")
    private val _awayMessages: List<AwayMessage>?,
    @SerializedName("Licenses")
    private val _licenses: List<License>?,
    @SerializedName("RoleIds")
    private val _roleIds: List<Int>?,
) : ContactPictureData {
    /**
     * An absent or null "Token" reads as an empty string.
     */
    val token: String
        get() = this._token ?: ""
    /**
     * Each list getter returns an empty list when its JSON key was absent or null.
     */
    val quickPhrases
        get() = this._quickPhrases ?: listOf()
    val awayMessages
        get() = this._awayMessages ?: listOf()
    val licenses
        get() = this._licenses ?: listOf()
    val roleIds
        get() = this._roleIds ?: listOf()

    override val contactId
        get() = value.contactId

    override val hasPicture
        get() = value.hasPicture

    val name
        get() = value.name

    override val pictureHash
        get() = value.pictureHash

    override val firstLetter: Char
        get() = name.getOrElse(0) { '\u0000' }
}
