/*
 * Gson-mapped contact picture payload, which implements MsmResponseData through its "__type",
 * "ErrorMessage" and "ResultCode" fields.
 */
package com.tallera.secure67.networking.responseClasses

import com.tallera.common.enums.ResultCodes
import com.tallera.secure67.networking.utils.MsmResponseData
import com.google.gson.annotations.SerializedName

/**
 * The JSON key "PictureVersion" is read into newVersion, so the Kotlin name differs from the wire
 * name, and the picture itself arrives as the "Value" string.
 */
data class GetContactPictureData(
    @SerializedName("__type")
    override val type: String,
    @SerializedName("PictureVersion")
    val newVersion: Int,
    @SerializedName("Value")
    val value: String,
    @SerializedName("ErrorMessage")
    override val errorMessage: String,
    @SerializedName("ResultCode")
    override val resultCode: ResultCodes
): MsmResponseData
