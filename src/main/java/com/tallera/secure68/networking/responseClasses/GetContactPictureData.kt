/*
 * Gson model pairing a String Value with a PictureVersion number, plus the MsmResponseData type,
 * error message and result code.
 */
package com.tallera.secure68.networking.responseClasses

import com.tallera.common.enums.ResultCodes
import com.tallera.secure68.networking.utils.MsmResponseData
import com.google.gson.annotations.SerializedName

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
) : MsmResponseData
