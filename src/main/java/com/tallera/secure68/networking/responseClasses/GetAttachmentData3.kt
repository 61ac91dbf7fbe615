/*
 * Gson model for one response body: a Value typed as File and its attachID, plus the type, error
 * message and result code that MsmResponseData requires.
 */
package com.tallera.secure68.networking.responseClasses

import com.tallera.common.enums.ResultCodes
import com.tallera.secure68.networking.utils.MsmResponseData
import com.google.gson.annotations.SerializedName
import java.io.File

data class GetAttachmentData3(
    @SerializedName("__type")
    override val type: String,
    @SerializedName("Value")
    val value: File,
    @SerializedName("attachID")
    val attachId: Int,
    @SerializedName("ErrorMessage")
    override val errorMessage: String,
    @SerializedName("ResultCode")
    override val resultCode: ResultCodes
) : MsmResponseData
