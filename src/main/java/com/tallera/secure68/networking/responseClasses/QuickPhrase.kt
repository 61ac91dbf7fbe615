/*
 * Models one stored quick phrase from a JSON response; the key OrderId fills the property orderID,
 * which is capitalized differently.
 */
package com.tallera.secure68.networking.responseClasses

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
)
