/*
 * Adds start and end UTC strings, an integer type and a message to token, transaction id and
 * license.
 */
package com.tallera.secure68.networking.requestClasses

import androidx.annotation.Keep

@Keep
data class DisableNotificationsRequestBody(
    val token: String,
    val transactionId: String,
    val license: String,
    val startUtc: String,
    val endUtc: String,
    val type: Int,
    val message: String
)
