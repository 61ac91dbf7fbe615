/*
 * Immutable data class holding a thread id, a starting message id and a message count.
 */
package com.tallera.secure70.networking.requestClasses

data class GetMessagesRequestBody(
    val threadID: Int,
    val startingMsgID: Int,
    val messageCount: Int
)
