/*
 * Pairs token, transaction id and license with a list of integer thread ids.
 */
package com.tallera.secure67.networking.requestClasses

data class ThreadIdsRequestBody(
    val token: String,
    val transactionId: String,
    val license: String,
    val threadIDs: List<Int>
)
