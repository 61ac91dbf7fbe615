/*
 * Pairs the session token, transaction and license with a list of message IDs.
 */
package com.tallera.secure68.networking.requestClasses

data class MessageIdsRequestBody(
    val token: String,
    val transactionId: String,
    val license:String,
    val messageIDs: List<Int>
)
