/*
 * Gson-mapped response carrying a group name, a SystemConfig value and a result code.
 */
package com.tallera.secure70.networking.resultClasses

import com.tallera.common.enums.ResultCodes
import com.google.gson.annotations.SerializedName

data class GetSystemConfigResult(
    @SerializedName("GroupName") private val _groupName: String?,
    @SerializedName("Value") val value: SystemConfig,
    @SerializedName("ResultCode") val resultCode: ResultCodes) {
    /**
     * A null or missing JSON GroupName reads back as an empty string.
     */
    val groupName: String
        get() { return _groupName ?: "" }
}
