/*
 * Gson-mapped payload of the circles-and-contacts response: "Value" is a JSON array parsed into
 * GetCirclesAndContactsValue entries, next to the "__type", "ErrorMessage" and "ResultCode" fields
 * that MsmResponseData requires.
 */
package com.tallera.secure67.networking.responseClasses

import com.tallera.common.enums.ResultCodes
import com.tallera.secure67.networking.utils.MsmResponseData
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
): MsmResponseData
