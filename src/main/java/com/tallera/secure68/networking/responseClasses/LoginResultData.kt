/*
 * Holds a login reply decoded by Gson, which fills each property from the JSON key named in its
 * @SerializedName. As an MsmResponseData it also carries the type tag, error message and result
 * code.
 */
package com.tallera.secure68.networking.responseClasses

import com.tallera.common.enums.ResultCodes
import com.tallera.secure68.networking.utils.MsmResponseData
import com.google.gson.annotations.SerializedName

data class LoginResultData(
    @SerializedName("__type") override val type: String,
    @SerializedName("Token") val token: String,
    @SerializedName("HasPasscode") val hasPasscode: Boolean,
    @SerializedName("PasswordRequired") val passwordRequired: Boolean,
    @SerializedName("PasscodeRequired") val passcodeRequired: Boolean,
    @SerializedName("Configuration") val configuration: SystemConfig,
    @SerializedName("Responses") val quickPhrases: List<QuickPhrase>,
    @SerializedName("AwayMessages") val awayMessages: List<AwayMessage>,
    @SerializedName("Licenses") val licenses: List<License>,
    @SerializedName("Value") val value: LoginResultValue,
    @SerializedName("ErrorMessage") override val errorMessage: String,
    @SerializedName("ResultCode") override val resultCode: ResultCodes
) : MsmResponseData
