/*
 * Gson model carrying one MsmContact as its Value, plus the type, error message and result code it
 * overrides from MsmResponseData.
 */
package com.tallera.secure68.networking.responseClasses

import com.tallera.common.enums.ResultCodes
import com.tallera.secure68.networking.utils.MsmResponseData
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
) : MsmResponseData
