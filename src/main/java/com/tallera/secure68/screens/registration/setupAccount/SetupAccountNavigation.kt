/*
 * Names the route strings for the account setup screens; ENTER_PASSCODE is followed by a token
 * segment.
 */
package com.tallera.secure68.screens.registration.setupAccount

object SetupAccountNavigation {
    const val EXISTING_USER = "existingUser"
    const val NEW_USER = "newUser"
    const val ENTER_PASSCODE = "enterPasscode"
    const val SINGLE_USER_SSO = "setupAccount"
}
