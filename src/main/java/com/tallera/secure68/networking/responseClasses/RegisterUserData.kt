/*
 * Holds the payload of a user-registration reply, which carries a token, a device ID and a
 * LoginResultValue alongside the MsmResponseData members.
 */
package com.tallera.secure68.networking.responseClasses

import com.tallera.common.enums.ResultCodes
import com.tallera.secure68.networking.utils.MsmResponseData
import com.google.gson.annotations.SerializedName

data class RegisterUserData (
    @SerializedName("__type")
    override val type: String,

    @SerializedName("Token")
    val token: String,

    val deviceID: Int,

    @SerializedName("Value")
    val value: LoginResultValue,

    @SerializedName("ErrorMessage")
    override val errorMessage: String,

    @SerializedName("ResultCode")
    override val resultCode: ResultCodes
) : MsmResponseData
