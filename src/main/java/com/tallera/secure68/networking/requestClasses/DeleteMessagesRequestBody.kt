/*
 * Holds token, transaction id and license plus integer message ids in msgIDs.
 */
package com.tallera.secure68.networking.requestClasses

import androidx.annotation.Keep

@Keep
data class DeleteMessagesRequestBody(
    val token: String,
    val transactionId: String,
    val license: String,
    val msgIDs: List<Int>
)
