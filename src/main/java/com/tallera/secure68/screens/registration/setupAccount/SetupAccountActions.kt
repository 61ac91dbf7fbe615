/*
 * Wraps a NavController in three lambdas that move between the account setup routes; only the
 * passcode route carries data, a token appended as one path segment.
 */
package com.tallera.secure68.screens.registration.setupAccount

import androidx.navigation.NavController

import java.net.URLEncoder

import kotlin.text.Charsets

class SetupAccountActions(navController: NavController) {
    /**
     * The token is URL-encoded as UTF-8 so characters such as slashes cannot split the route into
     * extra segments.
     */
    val navigateToEnterPasscode: (String) -> Unit = { token ->
        val encodedAuthToken = URLEncoder.encode(token, Charsets.UTF_8.displayName())
        navController.navigate("${SetupAccountNavigation.ENTER_PASSCODE}/$encodedAuthToken")
    }

    val navigateToNewUser: () -> Unit = {
        navController.navigate(SetupAccountNavigation.NEW_USER)
    }

    val navigateToExistingUser: () -> Unit = {
        navController.navigate(SetupAccountNavigation.EXISTING_USER)
    }
}
