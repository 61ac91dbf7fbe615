/*
 * Holds token, transactionId, license and an integer interval whose field name gives seconds as
 * its unit.
 */
package com.tallera.secure70.networking.requestClasses

data class UpdateNotificationIntervalRequestBody(
    val token: String,
    val transactionId: String,
    val license: String,
    val intervalSeconds: Int)
