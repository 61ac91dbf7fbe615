/*
 * Carries the data sent to register an existing user: credentials, an updatePassword flag with
 * newPassword, and device and connection details.
 */
package com.tallera.secure68.networking.requestClasses

data class RegisterExistingUserRequestBody(
  val transactionId: String,
  val license: String,
  val username: String,
  val password: String,
  val updatePassword: Boolean,
  val newPassword: String,
  val passcode: String,
  val registerPassword: String,
  val binaryToken: String,
  val deviceInfo: String,
  val connectionType: Int,
  val deviceType: Int
)
