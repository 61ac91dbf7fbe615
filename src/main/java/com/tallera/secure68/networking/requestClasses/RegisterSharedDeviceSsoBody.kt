/*
 * Immutable value holder for registering a shared device, carrying an admin session, binary token
 * and phone number.
 */
package com.tallera.secure68.networking.requestClasses

data class RegisterSharedDeviceSsoBody(
    val transactionId: String,
    val license: String,
    val adminSession: String,
    val binaryToken: String,
    val deviceInfo: String,
    val connectionType: Int,
    val deviceType: Int,
    val phoneNumber: String
)
