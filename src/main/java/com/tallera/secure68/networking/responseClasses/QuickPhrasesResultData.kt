/*
 * Holds a quick-phrases reply as Gson reads it: the JSON "Responses" array fills quickPhrases, and
 * the other three keys fill the members that MsmResponseData requires.
 */
package com.tallera.secure68.networking.responseClasses

import com.tallera.common.enums.ResultCodes
import com.tallera.secure68.networking.utils.MsmResponseData
import com.google.gson.annotations.SerializedName

data class QuickPhrasesResultData (
    @SerializedName("__type")
    override val type: String,
    @SerializedName("Responses")
    val quickPhrases: List<QuickPhrase>,
    @SerializedName("ErrorMessage")
    override val errorMessage: String,
    @SerializedName("ResultCode")
    override val resultCode: ResultCodes

) : MsmResponseData
