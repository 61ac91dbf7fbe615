/*
 * Immutable data class with start and end times as plain strings, an integer type and a message.
 */
package com.tallera.secure70.networking.requestClasses

data class DisableNotificationsRequestBody(
    val startUtc: String,
    val endUtc: String,
    val type: Int,
    val message: String
)
