/*
 * Holds the thread list that Gson reads from the JSON key Value, plus the type, error message and
 * result code that MsmResponseData declares.
 */
package com.tallera.secure68.networking.responseClasses

import com.tallera.common.enums.ResultCodes
import com.tallera.secure68.networking.utils.MsmResponseData
import com.google.gson.annotations.SerializedName

/**
 * resultCode is declared var, so it can be reassigned after parsing, unlike the other read-only
 * fields.
 */
data class GetThreadsData(
    @SerializedName("__type") override val type: String,

    @SerializedName("Value") val threads: ArrayList<MsmThread>,

    @SerializedName("ErrorMessage") override val errorMessage: String,

    @SerializedName("ResultCode") override var resultCode: ResultCodes
) : MsmResponseData
