/*
 * Holds token, transaction id and license plus a single integer responseId.
 */
package com.tallera.secure67.networking.requestClasses

data class DeleteQuickPhraseRequestBody (
        val token: String,
        val transactionId: String,
        val license: String,
        val responseId: Int
            )
