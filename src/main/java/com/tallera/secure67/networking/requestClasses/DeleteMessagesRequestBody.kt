/*
 * Holds token, transaction id and license plus a list of integer msgIDs.
 */
package com.tallera.secure67.networking.requestClasses

data class DeleteMessagesRequestBody (
        val token: String,
        val transactionId: String,
        val license: String,
        val msgIDs: List<Int>
            )
