/*
 * Builds the route to the shared-device SSO phone number screen, appending the session token to
 * the path exactly as given.
 */
package com.tallera.secure68.screens.registration.setupAccount

import androidx.navigation.NavController

class SharedDeviceSetupActions(navController: NavController) {
    val navigateToSharedSsoPhoneNumber: (String) -> Unit = { sessionToken: String ->
        navController.navigate("${SharedDeviceNavigation.SSO_PHONE_NUMBER}/$sessionToken")
    }
}
