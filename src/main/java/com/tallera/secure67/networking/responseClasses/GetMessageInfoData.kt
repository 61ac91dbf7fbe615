/*
 * Holds a message-info response body, with each field bound by Gson to the JSON key in its
 * SerializedName annotation.
 */
package com.tallera.secure67.networking.responseClasses

import com.tallera.common.enums.ResultCodes
import com.tallera.secure67.networking.utils.MsmResponseData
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
) : MsmResponseData
