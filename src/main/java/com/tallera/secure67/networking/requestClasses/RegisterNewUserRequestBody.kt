/*
 * Carries the values for registering a new user, adding a display name and an integer sound to the
 * existing-user fields.
 */
package com.tallera.secure67.networking.requestClasses

data class RegisterNewUserRequestBody(
    val transactionId: String,
    val license: String,
    val displayName: String,
    val username: String,
    val password: String,
    val passcode: String,
    val registerPassword: String,
    val binaryToken: String,
    val deviceInfo: String,
    val sound: Int,
    val connectionType: Int,
    val deviceType: Int
)
