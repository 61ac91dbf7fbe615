/*
 * Holds the result of an attachment request: a string value, the attachment id, and the error
 * message and result code that MsmResponseData requires.
 */
package com.tallera.secure68.networking.responseClasses

import com.tallera.common.enums.ResultCodes
import com.tallera.secure68.networking.utils.MsmResponseData
import com.google.gson.annotations.SerializedName

/**
 * The id key here is lowercase attachID, unlike AttachId in Attachment.
 */
data class GetAttachmentData (
    @SerializedName("__type")
    override val type: String,

    @SerializedName("Value")
    val value: String,

    @SerializedName("attachID")
    val attachId: Int,

    @SerializedName("ErrorMessage")
    override val errorMessage: String,

    @SerializedName("ResultCode")
    override val resultCode: ResultCodes
) : MsmResponseData
