/*
 * Carries the values for registering an existing user as one immutable value with generated
 * equality, copy and toString.
 */
package com.tallera.secure67.networking.requestClasses

data class RegisterExistingUserRequestBody(
    val transactionId: String,
    val license: String,
    val username: String,
    val password: String,
    val passcode: String,
    val registerPassword: String,
    val binaryToken: String,
    val deviceInfo: String,
    val connectionType: Int,
    val deviceType: Int,
)
