/*
 * Carries a token, transaction ID and license with starting thread ID and thread count.
 */
package com.tallera.secure68.networking.requestClasses

data class GetThreadsRequestBody(
    val token: String,
    val transactionId:String,
    val license:String,
    val startingThreadID:Int,
    val threadCount:Int,

)
