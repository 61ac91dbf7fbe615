/*
 * Immutable data class wrapping one integer message id, `msgID`; data class equality compares it.
 */
package com.tallera.secure70.networking.requestClasses

data class GetMessageInfoRequestBody(
    val msgID: Int
)
