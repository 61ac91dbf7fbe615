/*
 * Gson mapping of one quick phrase with its id, ordering number, text and numeric type code.
 */
package com.tallera.secure67.networking.responseClasses

import com.google.gson.annotations.SerializedName

data class QuickPhrase(
    @SerializedName("ResponseId")
    val responseId: Int,
    @SerializedName("OrderId")
    val orderID: Int,
    @SerializedName("Text")
    val text: String,
    @SerializedName("PhraseType")
    val phraseType: Int
) {
    /**
     * String conversion yields only the phrase text, without ids or type.
     */
    override fun toString() = text
}
