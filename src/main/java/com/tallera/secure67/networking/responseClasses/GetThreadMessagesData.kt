/*
 * Holds a Gson-decoded message-list reply: the messages under the JSON key Value and a
 * TotalMessages count, next to the type, error and result-code fields MsmResponseData declares.
 */
package com.tallera.secure67.networking.responseClasses

import com.tallera.common.enums.ResultCodes
import com.tallera.secure67.networking.utils.MsmResponseData
import com.google.gson.annotations.SerializedName

data class GetThreadMessagesData(
    @SerializedName("__type")
    override val type: String,
    @SerializedName("TotalMessages")
    val totalMessages: Int,
    @SerializedName("Value")
    val value: List<MsmMessage>,
    @SerializedName("ErrorMessage")
    override val errorMessage: String,
    @SerializedName("ResultCode")
    override val resultCode: ResultCodes
) : MsmResponseData
