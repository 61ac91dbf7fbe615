/*
 * Holds a Gson-decoded thread-list reply, with the threads under the JSON key Value and a
 * TotalThreads count.
 */
package com.tallera.secure67.networking.responseClasses

import com.tallera.common.enums.ResultCodes
import com.tallera.secure67.networking.utils.MsmResponseData
import com.google.gson.annotations.SerializedName

import java.util.ArrayList

/**
 * resultCode is a var here, unlike the sibling payload classes, so it can be reassigned after
 * decoding.
 */
data class GetThreadsData(
    @SerializedName("__type")
    override val type: String,
    @SerializedName("TotalThreads")
    val totalThreads: Int,
    @SerializedName("Value")
    val threads: ArrayList<MsmThread>,
    @SerializedName("ErrorMessage")
    override val errorMessage: String,
    @SerializedName("ResultCode")
    override var resultCode: ResultCodes
) : MsmResponseData
