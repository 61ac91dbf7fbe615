/*
 * Immutable holder for four strings: token, transaction id, license and binaryToken.
 */
package com.tallera.secure68.networking.requestClasses

import androidx.annotation.Keep

@Keep
data class BinaryTokenRequestBody(
    val token: String,
    val transactionId: String,
    val license: String,
    val binaryToken: String
)
