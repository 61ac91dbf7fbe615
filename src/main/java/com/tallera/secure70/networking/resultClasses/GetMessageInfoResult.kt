/*
 * Parses a reply of message info entries together with its result code.
 */
package com.tallera.secure70.networking.resultClasses

import com.tallera.common.enums.ResultCodes
import com.google.gson.annotations.SerializedName

data class GetMessageInfoResult(
    @SerializedName("ResultCode")
    val resultCode: ResultCodes,
    @SerializedName("Value")
    private val _value: MutableList<MessageInfo>?
) {
    /**
     * Hands out the mutable backing list typed as a read-only List, or an empty list when "Value"
     * is null or absent.
     */
    val value: List<MessageInfo> get() = _value ?: emptyList()
}
