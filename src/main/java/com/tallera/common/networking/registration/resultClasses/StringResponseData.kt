/*
 * Payload shaped like GetWebServiceData except Value is a plain string; Gson maps keys by the
 * annotations, not property names.
 */
package com.tallera.common.networking.registration.resultClasses

import com.tallera.common.enums.ResultCodes
import com.google.gson.annotations.SerializedName

data class StringResponseData(
    @SerializedName("__type")
    override val type: String,
    @SerializedName("Value")
    val value: String,
    @SerializedName("ErrorMessage")
    override val errorMessage: String,
    @SerializedName("ResultCode")
    override val resultCode: ResultCodes
) : CommonResultData
