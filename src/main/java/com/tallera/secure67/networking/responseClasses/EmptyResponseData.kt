/*
 * Holds a reply with no payload: the "__type" name, an error message and a result code, as
 * MsmResponseData requires.
 */
package com.tallera.secure67.networking.responseClasses

import com.tallera.common.enums.ResultCodes
import com.tallera.secure67.networking.utils.MsmResponseData
import com.google.gson.annotations.SerializedName

data class EmptyResponseData(
    @SerializedName("__type") override val type: String,
    @SerializedName("ErrorMessage") override val errorMessage: String,
    @SerializedName("ResultCode") override val resultCode: ResultCodes
) : MsmResponseData
