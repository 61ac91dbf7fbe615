/*
 * Carries a quick phrase's text and orderId alongside token, transaction and license.
 */
package com.tallera.secure68.networking.requestClasses

data class NewQuickPhraseRequestBody(
    val token: String,
    val transactionId: String,
    val license: String,
    val orderId:Int,
    val text: String
)
