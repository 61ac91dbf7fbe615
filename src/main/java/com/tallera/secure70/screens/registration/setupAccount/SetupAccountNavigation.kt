package com.tallera.secure70.screens.registration.setupAccount

/**
 * Route strings for the setup graph; each must be unique within the NavHost.
 */
object SetupAccountNavigation {
    const val EXISTING_USER = "existingUser"
    const val NEW_USER = "newUser"
    const val SINGLE_USER_SSO = "setupAccount"
}
