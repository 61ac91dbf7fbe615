/*
 * Gson-mapped response for a new thread: result code, the created MessageThread from "Value" and
 * an integer message id.
 */
package com.tallera.secure70.networking.resultClasses

import com.tallera.common.enums.ResultCodes
import com.google.gson.annotations.SerializedName

data class NewThreadResult(
    @SerializedName("ResultCode")
    val resultCode: ResultCodes,
    @SerializedName("Value")
    val value: MessageThread,
    @SerializedName("MessageId")
    val messageId: Int
)
