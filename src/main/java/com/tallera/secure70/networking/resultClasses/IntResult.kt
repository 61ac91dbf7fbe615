/*
 * Gson-mapped response pairing a result code with one integer Value.
 */
package com.tallera.secure70.networking.resultClasses

import com.tallera.common.enums.ResultCodes
import com.google.gson.annotations.SerializedName

data class IntResult(
    @SerializedName("ResultCode") val resultCode: ResultCodes,
    @SerializedName("Value") val value: Int
)
