/*
 * Carries the passcode, an updatePasscode flag and newPasscode, which must be a non-null string
 * even when the flag is false.
 */
package com.tallera.secure70.networking.requestClasses

data class ValidatePasscodeRequestBody(
    val passcode: String,
    val updatePasscode: Boolean,
    val newPasscode: String
)
