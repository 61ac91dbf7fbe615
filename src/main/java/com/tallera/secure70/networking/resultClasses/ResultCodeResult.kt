/*
 * Gson-mapped response carrying only a ResultCodes value under "ResultCode".
 */
package com.tallera.secure70.networking.resultClasses

import com.tallera.common.enums.ResultCodes
import com.google.gson.annotations.SerializedName

data class ResultCodeResult(
    @SerializedName("ResultCode")
    val resultCodes: ResultCodes
)
