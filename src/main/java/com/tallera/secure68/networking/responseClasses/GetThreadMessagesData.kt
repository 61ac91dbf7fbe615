/*
 * Holds a list of thread messages together with a separate total message count. Gson fills each
 * field from the JSON key named in its annotation, and the overridden fields meet the
 * MsmResponseData contract.
 */
package com.tallera.secure68.networking.responseClasses

import com.tallera.common.enums.ResultCodes
import com.tallera.secure68.networking.utils.MsmResponseData
import com.google.gson.annotations.SerializedName

data class GetThreadMessagesData(
    @SerializedName("__type") override val type: String,

    @SerializedName("TotalMessages") val totalMessages: Int,

    @SerializedName("Value") val value: List<ThreadMessage>,

    @SerializedName("ErrorMessage") override val errorMessage: String,

    @SerializedName("ResultCode") override val resultCode: ResultCodes): MsmResponseData
