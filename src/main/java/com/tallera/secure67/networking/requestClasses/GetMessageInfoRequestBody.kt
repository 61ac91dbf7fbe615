/*
 * Immutable request payload carrying token, transactionId and license plus msgID.
 */
package com.tallera.secure67.networking.requestClasses

data class GetMessageInfoRequestBody(
    val token: String,
    val transactionId: String,
    val license: String,
    val msgID: Int
)
