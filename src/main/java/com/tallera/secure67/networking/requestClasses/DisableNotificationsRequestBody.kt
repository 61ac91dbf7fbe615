/*
 * Holds token, transaction id and license with start and end times as UTC strings, an integer type
 * and a message.
 */
package com.tallera.secure67.networking.requestClasses

data class DisableNotificationsRequestBody (
    val token: String,
    val transactionId: String,
    val license: String,
    val startUtc: String,
    val endUtc: String,
    val type: Int,
    val message: String
        )
