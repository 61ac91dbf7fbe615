/*
 * Immutable request payload giving threadID, startingMesgID and messageCount alongside token,
 * transactionId and license.
 */
package com.tallera.secure67.networking.requestClasses

data class GetMessagesRequestBody (
    val token: String,
    val transactionId: String,
    val license: String,
    val threadID: Int,
    val startingMesgID: Int,
    val messageCount: Int
)
