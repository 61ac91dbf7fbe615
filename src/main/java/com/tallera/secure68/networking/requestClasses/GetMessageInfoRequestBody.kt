/*
 * Carries a token, transaction ID and license with one numeric message ID.
 */
package com.tallera.secure68.networking.requestClasses

data class GetMessageInfoRequestBody(
    val token: String,
    val transactionId:String,
    val license:String,
    val msgID:Int,
)
