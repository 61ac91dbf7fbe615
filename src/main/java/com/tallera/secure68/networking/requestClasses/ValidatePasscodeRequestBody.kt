/*
 * Groups passcode check fields, with the newPasscode value sent beside the updatePasscode flag.
 */
package com.tallera.secure68.networking.requestClasses

data class ValidatePasscodeRequestBody(
    val token: String,
    val transactionId: String,
    val license: String,
    val passcode: String,
    val updatePasscode: Boolean,
    val newPasscode: String
)
