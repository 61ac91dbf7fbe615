/*
 * Holds the payload of a thread reply: a NotificationResult and a ThreadMessage, alongside the
 * MsmResponseData members.
 */
package com.tallera.secure68.networking.responseClasses

import com.tallera.common.enums.ResultCodes
import com.tallera.secure68.networking.utils.MsmResponseData
import com.google.gson.annotations.SerializedName

/**
 * Gson reads latestMessage from the JSON key "Value", so the property name differs from the name
 * in the JSON.
 */
data class ReplyThreadData (
    @SerializedName("__type")
    override val type: String,
    @SerializedName("NotificationResult")
    val notificationResult: NotificationResult,
    @SerializedName("Value")
    val latestMessage: ThreadMessage,
    @SerializedName("ErrorMessage")
    override val errorMessage: String,
    @SerializedName("ResultCode")
    override val resultCode: ResultCodes

) : MsmResponseData
