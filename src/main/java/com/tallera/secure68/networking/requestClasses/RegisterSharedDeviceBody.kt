/*
 * Carries the data sent to register a shared device, authenticated by admin credentials, with a
 * phone number.
 */
package com.tallera.secure68.networking.requestClasses

data class RegisterSharedDeviceBody(
  val transactionId: String,
  val license: String,
  val adminLogin: String,
  val adminPassword: String,
  val binaryToken: String,
  val deviceInfo: String,
  val connectionType: Int,
  val deviceType: Int,
  val phoneNumber: String
)
