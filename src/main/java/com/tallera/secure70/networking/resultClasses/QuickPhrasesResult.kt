/*
 * Gson-mapped response holding a result code and the quick phrases read from the "Responses"
 * field.
 */
package com.tallera.secure70.networking.resultClasses

import com.tallera.common.enums.ResultCodes
import com.google.gson.annotations.SerializedName

class QuickPhrasesResult(
    @SerializedName("ResultCode")
    val resultCode: ResultCodes,
    @SerializedName("Responses")
    private val _quickPhrases: List<QuickPhrase>?
) {
    /**
     * A missing or null Responses field reads as an empty list.
     */
    val quickPhrases: List<QuickPhrase> get() = _quickPhrases ?: emptyList()
}
