/*
 * Wraps integer message IDs under the property name msgIDs for a request.
 */
package com.tallera.secure70.networking.requestClasses

data class MsgIdsRequestBody(
    val msgIDs: List<Int>
)
