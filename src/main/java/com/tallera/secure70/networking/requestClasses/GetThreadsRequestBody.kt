/*
 * Immutable data class holding a starting thread id and the number of threads.
 */
package com.tallera.secure70.networking.requestClasses

data class GetThreadsRequestBody(
    val startingThreadID: Int,
    val threadCount: Int
)
