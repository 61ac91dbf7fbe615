/*
 * Immutable value object of three strings and the integer intervalSeconds; any Int is accepted.
 */
package com.tallera.secure68.networking.requestClasses

data class UpdateNotificationIntervalRequestBody(
    val token: String,
    val transactionId: String,
    val license: String,
    val intervalSeconds: Int
)
