/*
 * Wraps a NavController so setup screens can open the SSO phone-number screen, passing the session
 * token as a path segment of the route.
 */
package com.tallera.secure70.screens.registration.setupAccount

import androidx.navigation.NavController

internal class SharedDeviceSetupActions(navController: NavController) {

    /**
     * For example, the token "abc" produces the route ssoPhoneNumber/abc.
     */
    val navigateToSharedSsoPhoneNumber = { sessionToken: String ->
        navController.navigate(
            "${SharedDeviceNavigation.SSO_PHONE_NUMBER}/${sessionToken}"
        )
    }

}
