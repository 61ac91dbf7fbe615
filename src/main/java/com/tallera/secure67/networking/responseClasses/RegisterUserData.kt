/*
 * Holds the Gson-mapped payload of a register-user response: a token, a device ID and a login
 * result value, plus the type, error message and result code that MsmResponseData requires.
 */
package com.tallera.secure67.networking.responseClasses

import com.tallera.common.enums.ResultCodes
import com.tallera.secure67.networking.utils.MsmResponseData
import com.google.gson.annotations.SerializedName

/**
 * deviceID has no SerializedName, so Gson matches it to a JSON key spelled exactly deviceID.
 */
data class RegisterUserData(
    @SerializedName("__type") override val type: String,
    @SerializedName("Token") val token: String,
    val deviceID: Int,
    @SerializedName("Value") val value: LoginResultValue,
    @SerializedName("ErrorMessage") override val errorMessage: String,
    @SerializedName("ResultCode") override val resultCode: ResultCodes,
): MsmResponseData
