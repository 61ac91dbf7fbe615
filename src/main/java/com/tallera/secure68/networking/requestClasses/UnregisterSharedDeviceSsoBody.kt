/*
 * Immutable holder of four string fields and two integer fields, compared by value.
 */
package com.tallera.secure68.networking.requestClasses

data class UnregisterSharedDeviceSsoBody(
    val transactionId: String,
    val license: String,
    val adminSession: String,
    val binaryToken: String,
    val connectionType: Int,
    val deviceType: Int
)
