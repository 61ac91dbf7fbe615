/*
 * Parses a JSON string into dial and display strings, falling back to defaults when the JSON is
 * malformed.
 */
package com.tallera.common.models

import org.json.JSONObject

data class MsmSpectrumLink(
    val json: String,
    val startIndex: Int,
    val endIndex: Int
) {
    private val jsonObject: JSONObject? = try {
        JSONObject(json)
    } catch (e: Exception) {
        null
    }
    val dialString: String = jsonObject?.optString("dialString", "") ?: ""
    val displayNumber: String = jsonObject?.optString("displayNumber", "Spectrum link format error") ?: "Spectrum link format error"
    /**
     * The span length minus the display length; for example startIndex 10, endIndex 30 and a
     * 12-character displayNumber give 8.
     */
    val replacedLengthDifference: Int = endIndex - startIndex - displayNumber.length
}
