/*
 * Carries registration credentials, passcode and contactId with the session token and device
 * details; unlike LoginRequestBody, no field has a default.
 */
package com.tallera.secure67.networking.requestClasses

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
