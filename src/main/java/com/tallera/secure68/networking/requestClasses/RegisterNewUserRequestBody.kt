/*
 * Carries the data sent to register a new user: displayName, credentials, a sound setting and
 * device details.
 */
package com.tallera.secure68.networking.requestClasses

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
