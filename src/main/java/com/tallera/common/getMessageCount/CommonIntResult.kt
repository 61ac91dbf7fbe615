/*
 * Gson-mapped reply holding a result code and an integer value, used as the newer message count
 * response.
 */
package com.tallera.common.getMessageCount

import com.tallera.common.enums.ResultCodes
import com.tallera.common.networking.registration.resultClasses.CommonResultTypes
import com.google.gson.annotations.SerializedName

data class CommonIntResult(
    @SerializedName("ResultCode")
    val resultCode: ResultCodes,
    @SerializedName("Value")
    val value: Int
) : CommonResultTypes.New()
