/*
 * Holds a parsed login response: Gson fills each property from the JSON key named in its
 * SerializedName annotation, and the class meets MsmResponseData through the overridden type,
 * errorMessage and resultCode.
 */
package com.tallera.secure67.networking.responseClasses

import com.tallera.common.enums.ResultCodes
import com.tallera.secure67.networking.utils.MsmResponseData
import com.google.gson.annotations.SerializedName

/**
 * Gson matches fields by the annotation strings, not the Kotlin names, so properties can be
 * renamed but the strings must keep matching the server's keys; the key Responses fills
 * quickPhrases.
 */
data class LoginResultData(
    @SerializedName("__type")
    override val type: String,
    @SerializedName("Token")
    val token: String,
    @SerializedName("HasPasscode")
    val hasPasscode: Boolean,
    @SerializedName("PasswordRequired")
    val passwordRequired: Boolean,
    @SerializedName("PasscodeRequired")
    val passcodeRequired: Boolean,
    @SerializedName("Configuration")
    val configuration: SystemConfig,
    @SerializedName("Responses")
    val quickPhrases: List<QuickPhrase>,
    @SerializedName("AwayMessages")
    val awayMessages: List<AwayMessage>,
    @SerializedName("Value")
    val value: LoginResultValue,
    @SerializedName("ErrorMessage")
    override val errorMessage: String,
    @SerializedName("ResultCode")
    override val resultCode: ResultCodes
):MsmResponseData
