/*
 * Carries token, transaction id and license with an ordered list of integer ids.
 */
package com.tallera.secure68.networking.requestClasses

data class ReorderQuickPhraseRequestBody(
    val token: String,
    val transactionId: String,
    val license: String,
    val responseId: List<Int>
)
