/*
 * Carries a list of MessageInfo entries along with the type, error message and result code that
 * MsmResponseData requires. Gson fills each property from the capitalized JSON key in its
 * annotation.
 */
package com.tallera.secure68.networking.responseClasses

import com.tallera.common.enums.ResultCodes
import com.tallera.secure68.networking.utils.MsmResponseData
import com.google.gson.annotations.SerializedName

data class GetMessageInfoData(
    @SerializedName("__type")
    override val type: String,
    @SerializedName("Value")
    val value: List<MessageInfo>,
    @SerializedName("ErrorMessage")
    override val errorMessage: String,
    @SerializedName("ResultCode")
    override val resultCode: ResultCodes
): MsmResponseData
