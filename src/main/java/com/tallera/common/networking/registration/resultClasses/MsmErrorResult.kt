/*
 * Error body with just a ResultCode; Gson skips any other JSON keys.
 */
package com.tallera.common.networking.registration.resultClasses

import com.tallera.common.enums.ResultCodes
import com.google.gson.annotations.SerializedName

data class MsmErrorResult(
    @SerializedName("ResultCode")
    val resultCode: ResultCodes
)
