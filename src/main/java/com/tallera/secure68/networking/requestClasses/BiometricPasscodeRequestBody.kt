/*
 * Carries token, transaction id and license strings plus a Boolean validated flag.
 */
package com.tallera.secure68.networking.requestClasses

import androidx.annotation.Keep

@Keep
data class BiometricPasscodeRequestBody(
    val token: String,
    val transactionId: String,
    val license: String,
    val validated: Boolean
)
