/*
 * Immutable request payload giving startingThreadID and threadCount alongside token, transactionId
 * and license.
 */
package com.tallera.secure67.networking.requestClasses

data class GetThreadsRequestBody (
    val token: String,
    val transactionId: String,
    val license: String,
    val startingThreadID: Int,
    val threadCount: Int
)
