/*
 * Gson-mapped inner payload of a legacy reply, holding a type tag, an integer value, an error
 * message and a result code, exposed through CommonResultData.
 */
package com.tallera.common.getMessageCount

import com.tallera.common.enums.ResultCodes
import com.tallera.common.networking.registration.resultClasses.CommonResultData
import com.google.gson.annotations.SerializedName

data class IntResponseData(
    @SerializedName("__type")
    override val type: String,
    @SerializedName("Value")
    val value: Int,
    @SerializedName("ErrorMessage")
    override val errorMessage: String,
    @SerializedName("ResultCode")
    override val resultCode: ResultCodes
) : CommonResultData
