/*
 * Holds the route strings that SetupAccountActions navigates to.
 */
package com.tallera.secure67.screens.registration.setupAccount

object SetupAccountNavigation {
    const val EXISTING_USER = "existingUser"
    const val NEW_USER = "newUser"
    const val ENTER_PASSCODE = "enterPasscode"
}
