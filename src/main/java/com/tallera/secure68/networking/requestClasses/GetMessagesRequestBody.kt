/*
 * Carries a token, transaction ID and license with thread ID, starting message ID and message
 * count.
 */
package com.tallera.secure68.networking.requestClasses

data class GetMessagesRequestBody(
    val token: String,
    val transactionId:String,
    val license:String,
    val threadID:Int,
    val startingMesgID:Int,
    val messageCount:Int,

)
