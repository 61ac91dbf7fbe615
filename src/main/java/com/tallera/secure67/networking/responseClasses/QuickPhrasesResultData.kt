/*
 * Inner quick-phrases payload: the phrase list read from the JSON key "Responses", plus the type,
 * error message and result code that MsmResponseData requires.
 */
package com.tallera.secure67.networking.responseClasses

import com.tallera.common.enums.ResultCodes
import com.tallera.secure67.networking.utils.MsmResponseData
import com.google.gson.annotations.SerializedName

data class QuickPhrasesResultData(
    @SerializedName("__type")
    override val type: String,
    @SerializedName("Responses")
    val quickPhrases: List<QuickPhrase>,
    @SerializedName("ErrorMessage")
    override val errorMessage: String,
    @SerializedName("ResultCode")
    override val resultCode: ResultCodes
) : MsmResponseData
