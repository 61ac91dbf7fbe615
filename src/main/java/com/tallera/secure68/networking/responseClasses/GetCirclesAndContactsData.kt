/*
 * Gson model whose Value is a list of GetCirclesAndContactsValue entries, next to the type, error
 * message and result code that MsmResponseData declares.
 */
package com.tallera.secure68.networking.responseClasses

import com.tallera.common.enums.ResultCodes
import com.tallera.secure68.networking.utils.MsmResponseData
import com.google.gson.annotations.SerializedName

data class GetCirclesAndContactsData(
    @SerializedName("__type")
    override val type: String,
    @SerializedName("Value")
    val value: List<GetCirclesAndContactsValue>,
    @SerializedName("ErrorMessage")
    override val errorMessage: String,
    @SerializedName("ResultCode")
    override val resultCode: ResultCodes
) : MsmResponseData
