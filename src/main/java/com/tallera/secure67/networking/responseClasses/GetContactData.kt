/*
 * Gson-mapped payload where "Value" is a single JSON object parsed into MsmContact, next to the
 * "__type", "ErrorMessage" and "ResultCode" fields that MsmResponseData requires.
 */
package com.tallera.secure67.networking.responseClasses

import com.tallera.common.enums.ResultCodes
import com.tallera.secure67.networking.utils.MsmResponseData
import com.google.gson.annotations.SerializedName

data class GetContactData(
    @SerializedName("__type")
    override val type: String,
    @SerializedName("Value")
    val value: MsmContact,
    @SerializedName("ErrorMessage")
    override val errorMessage: String,
    @SerializedName("ResultCode")
    override val resultCode: ResultCodes
): MsmResponseData
