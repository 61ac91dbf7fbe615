/*
 * Holds one quick phrase's text and its two integer ids, responseId and orderId.
 */
package com.tallera.secure67.networking.requestClasses

data class UpdateQuickPhraseRequestBody(
    val token: String,
    val transactionId: String,
    val license : String,
    val responseId : Int,
    val orderId : Int,
    val text : String
)
