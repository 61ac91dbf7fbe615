/*
 * Request body carrying a token, transaction id, license and integer sound value.
 */
package com.tallera.secure70.networking.requestClasses

data class SoundRequestBody(
    val token: String,
    val transactionId: String,
    val license: String,
    val sound: Int
)
