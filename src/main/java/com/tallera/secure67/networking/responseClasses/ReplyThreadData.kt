/*
 * Holds the Gson-mapped payload of a reply-thread response: the notification result and the
 * returned message, plus the type, error message and result code that MsmResponseData requires.
 */
package com.tallera.secure67.networking.responseClasses

import com.tallera.common.enums.ResultCodes
import com.tallera.secure67.networking.utils.MsmResponseData
import com.google.gson.annotations.SerializedName

/**
 * Kotlin callers read the JSON "Value" entry through the latestMessage property.
 */
data class ReplyThreadData(
    @SerializedName("__type") override val type: String,
    @SerializedName("NotificationResult") val notificationResult: NotificationResult,
    @SerializedName("Value") val latestMessage: MsmMessage,
    @SerializedName("ErrorMessage") override val errorMessage: String,
    @SerializedName("ResultCode") override val resultCode: ResultCodes
) : MsmResponseData
