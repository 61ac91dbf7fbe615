/*
 * Models the payload under "d" of a response that carries only type, error message and result
 * code, all mapped by Gson.
 */
package com.tallera.secure68.networking.responseClasses

import com.tallera.common.enums.ResultCodes
import com.tallera.secure68.networking.utils.MsmResponseData
import com.google.gson.annotations.SerializedName

data class EmptyResponseData (
        @SerializedName("__type")
        override val type: String,
        @SerializedName("ErrorMessage")
        override val errorMessage: String,
        @SerializedName("ResultCode")
        override val resultCode: ResultCodes
) : MsmResponseData
