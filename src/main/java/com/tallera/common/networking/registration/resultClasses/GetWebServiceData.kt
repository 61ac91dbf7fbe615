/*
 * Payload of the web-service lookup; Gson fills each field from the JSON key named in its
 * annotation, so renaming a property keeps the mapping.
 */
package com.tallera.common.networking.registration.resultClasses

import com.tallera.common.enums.ResultCodes
import com.google.gson.annotations.SerializedName

data class GetWebServiceData(
    @SerializedName("__type")
    override val type: String,
    @SerializedName("Value")
    val value: GetWebServiceValue,
    @SerializedName("ErrorMessage")
    override val errorMessage: String,
    @SerializedName("ResultCode")
    override val resultCode: ResultCodes
) : CommonResultData
