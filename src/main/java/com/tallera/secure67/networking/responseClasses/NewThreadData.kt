/*
 * Gson target for the inner payload of a new-thread reply: the created MsmThread under "Value", a
 * NotificationResult describing contacts not reached, and the status fields MsmResponseData
 * requires.
 */
package com.tallera.secure67.networking.responseClasses

import com.tallera.common.enums.ResultCodes
import com.tallera.secure67.networking.utils.MsmResponseData
import com.google.gson.annotations.SerializedName

data class NewThreadData(
    @SerializedName("__type")
    override val type: String,
    @SerializedName("NotificationResult")
    val notificationResult: NotificationResult,
    @SerializedName("Value")
    val value: MsmThread,
    @SerializedName("ErrorMessage")
    override val errorMessage: String,
    @SerializedName("ResultCode")
    override val resultCode: ResultCodes
) : MsmResponseData
