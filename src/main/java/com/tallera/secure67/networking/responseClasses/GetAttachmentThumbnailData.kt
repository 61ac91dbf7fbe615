/*
 * Gson-mapped payload of an attachment thumbnail response, which implements MsmResponseData
 * through its type, error message and result code fields.
 */
package com.tallera.secure67.networking.responseClasses

import com.tallera.common.enums.ResultCodes
import com.tallera.secure67.networking.utils.MsmResponseData
import com.google.gson.annotations.SerializedName

/**
 * The JSON key for attachId is "attachID" with exactly that casing, and the thumbnail arrives as
 * the plain "Value" string.
 */
data class GetAttachmentThumbnailData(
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
): MsmResponseData
