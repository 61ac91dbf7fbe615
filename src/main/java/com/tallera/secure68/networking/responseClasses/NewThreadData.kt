/*
 * Holds the payload returned when a thread is created: the new thread, how its notifications went,
 * and the shared result fields.
 */
package com.tallera.secure68.networking.responseClasses

import com.tallera.common.enums.ResultCodes
import com.tallera.secure68.networking.utils.MsmResponseData
import com.google.gson.annotations.SerializedName

/**
 * type, errorMessage and resultCode override members of MsmResponseData, and type is read from the
 * JSON key __type.
 */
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
