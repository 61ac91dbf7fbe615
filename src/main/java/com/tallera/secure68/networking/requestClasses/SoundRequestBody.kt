/*
 * Pairs one integer sound value with token, transaction id and license.
 */
package com.tallera.secure68.networking.requestClasses

data class SoundRequestBody(
    val token: String,
    val transactionId: String,
    val license: String,
    val sound: Int
)
