/*
 * Holds token, transaction id and license plus one integer responseId.
 */
package com.tallera.secure68.networking.requestClasses

import androidx.annotation.Keep

@Keep
data class DeleteQuickPhraseRequestBody(
    val token: String,
    val transactionId: String,
    val license: String,
    val responseId: Int
)
