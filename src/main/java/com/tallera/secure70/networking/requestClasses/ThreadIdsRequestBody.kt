/*
 * Request body that sends several thread ids together in one list.
 */
package com.tallera.secure70.networking.requestClasses

data class ThreadIdsRequestBody(
    val threadIDs:List<Int>
)
