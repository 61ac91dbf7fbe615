/*
 * Gson-decoded payload whose Value is one integer, next to the type, error-message and result-code
 * fields that MsmResponseData declares.
 */
package com.tallera.secure67.networking.responseClasses

import com.tallera.common.enums.ResultCodes
import com.tallera.secure67.networking.utils.MsmResponseData
import com.google.gson.annotations.SerializedName

data class IntResultData(
    @SerializedName("__type")
    override val type: String,
    @SerializedName("Value")
    val value: Int,
    @SerializedName("ErrorMessage")
    override val errorMessage: String,
    @SerializedName("ResultCode")
    override val resultCode: ResultCodes
) : MsmResponseData
