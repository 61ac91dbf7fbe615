/*
 * Gson-mapped reply response whose "Value" field becomes the newly added ThreadMessage.
 */
package com.tallera.secure70.networking.resultClasses

import com.tallera.common.enums.ResultCodes
import com.google.gson.annotations.SerializedName

data class ReplyThreadResult(
    @SerializedName("ResultCode")
    val resultCode: ResultCodes,
    @SerializedName("Value")
    val latestMessage: ThreadMessage
)
