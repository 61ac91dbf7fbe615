/*
 * Gson-mapped response holding a result code and a list of message threads.
 */
package com.tallera.secure70.networking.resultClasses

import com.tallera.common.enums.ResultCodes
import com.google.gson.annotations.SerializedName

/**
 * threads returns an empty list when Value is absent or null.
 */
data class GetThreadsResult(
    @SerializedName("ResultCode") val resultCode: ResultCodes,
    @SerializedName("Value") private val _threads: List<MessageThread>?
) { val threads: List<MessageThread> get() { return _threads ?: listOf() } }
