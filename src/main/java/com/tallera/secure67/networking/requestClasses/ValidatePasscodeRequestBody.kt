/*
 * Pairs a passcode with an updatePasscode flag; newPasscode is a non-null String, so a value must
 * be given even when the flag is false.
 */
package com.tallera.secure67.networking.requestClasses

data class ValidatePasscodeRequestBody(
    val token: String,
    val transactionId: String,
    val license: String,
    val passcode: String,
    val updatePasscode: Boolean,
    val newPasscode: String
)
