package com.tallera.secure70.networking.resultClasses

import com.google.gson.annotations.SerializedName

/**
 * Text stays private and nullable so a missing "Text" key reads as empty.
 */
data class QuickPhrase(
    @SerializedName("ResponseId")
    val responseId: Int,
    @SerializedName("Text")
    private val _text: String?,
    @SerializedName("PhraseType")
    val phraseType: Int,
) {
    /**
     * Gets the text of the quick phrase.
     * @return The text of the quick phrase, or an empty string if the text is null.
     */
    val text: String get() = _text ?: ""
}
