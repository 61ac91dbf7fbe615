/*
 * Immutable value holder for unregistering a shared device: admin login and password, binary token
 * and integer type codes.
 */
package com.tallera.secure68.networking.requestClasses

data class UnregisterSharedDeviceBody(
    val transactionId: String,
    val license: String,
    val adminLogin: String,
    val adminPassword: String,
    val binaryToken: String,
    val connectionType: Int,
    val deviceType: Int
)
