/*
 * Holds a single integer Value from the response, plus the type, error message and result code
 * that MsmResponseData declares. Gson fills each field by its annotated JSON key.
 */
package com.tallera.secure68.networking.responseClasses

import com.tallera.common.enums.ResultCodes
import com.tallera.secure68.networking.utils.MsmResponseData
import com.google.gson.annotations.SerializedName

data class IntResultData(
        @SerializedName("__type") override val type: String,

        @SerializedName("Value") val value: Int,

        @SerializedName("ErrorMessage") override val errorMessage: String,

        @SerializedName("ResultCode") override val resultCode: ResultCodes
) : MsmResponseData
