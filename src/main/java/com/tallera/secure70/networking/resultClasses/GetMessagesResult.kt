/*
 * Parses thread messages with a result code and a count read from "TotalMessages".
 */
package com.tallera.secure70.networking.resultClasses

import com.tallera.common.enums.ResultCodes
import com.google.gson.annotations.SerializedName

data class GetMessagesResult(
    @SerializedName("ResultCodes")
    val resultCodes: ResultCodes,
    @SerializedName("Value")
    private val _value: List<ThreadMessage>?,
    @SerializedName("TotalMessages")
    val totalMessages: Int
) {
    /**
     * When "Value" is null or absent, this getter returns an empty list.
     */
    val value: List<ThreadMessage>
        get() = _value ?: emptyList()
}
