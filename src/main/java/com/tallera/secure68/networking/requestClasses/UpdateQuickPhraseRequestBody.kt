/*
 * Holds the token, transaction id, license and quick phrase fields sent together.
 */
package com.tallera.secure68.networking.requestClasses

data class UpdateQuickPhraseRequestBody(
    val token: String,
    val transactionId: String,
    val license: String,
    val responseId: Int,
    val orderId: Int,
    val text: String
)
