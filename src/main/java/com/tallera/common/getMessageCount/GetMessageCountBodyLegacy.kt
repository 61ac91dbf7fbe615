/*
 * Legacy count request body, which adds a per-request transaction ID.
 */
package com.tallera.common.getMessageCount

data class GetMessageCountBodyLegacy(
    val transactionId: String,
    val license: String,
    val contactID: Int
)
