/*
 * Pairs token, transaction id and license with a list of response ids, kept in the given order.
 */
package com.tallera.secure67.networking.requestClasses

data class ReorderQuickPhraseRequestBody(
    val token: String,
    val transactionId: String,
    val license: String,
    val responseId: List<Int>
)
