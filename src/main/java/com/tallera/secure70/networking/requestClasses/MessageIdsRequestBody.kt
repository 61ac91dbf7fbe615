/*
 * Wraps a list of integer message IDs as a request body.
 */
package com.tallera.secure70.networking.requestClasses

data class MessageIdsRequestBody(
    val messageIDs: List<Int>
)
