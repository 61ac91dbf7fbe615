/*
 * Request payload that pairs a session token and license with a list of message IDs.
 */
package com.tallera.secure67.networking.requestClasses

data class MessageIdsRequestBody(
    val token: String,
    val transactionId: String,
    val license: String,
    val messageIDs: List<Int>
)
