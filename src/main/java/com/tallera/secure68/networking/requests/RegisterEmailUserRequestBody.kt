/*
 * Holds the payload for the initial-registration and reset endpoints, where `password` carries
 * `RegisterEmailUser`'s `newPassword` and `binaryToken` is never null.
 */
package com.tallera.secure68.networking.requests

data class RegisterEmailUserRequestBody(
    val transactionId: String,
    val license: String,
    val sessionToken: String,
    val contactId: Int,
    val userName: String,
    val password: String,
    val passcode: String,
    val binaryToken: String,
    val deviceInfo: String,
    val connectionType: Int,
    val deviceType: Int,
)
