/*
 * Wraps a NavController in lambdas that navigate between the account setup routes named in
 * SetupAccountNavigation.
 */
package com.tallera.secure67.screens.registration.setupAccount

import androidx.navigation.NavController
import java.net.URLEncoder
import kotlin.text.Charsets

class SetupAccountActions(
    navController: NavController
) {

    val navigateToExistingUser = {
        navController.navigate(SetupAccountNavigation.EXISTING_USER)
    }

    val navigateToNewUser = {
        navController.navigate(SetupAccountNavigation.NEW_USER)
    }

    val navigateToEnterPasscode: (registrationToken: String) -> Unit = {
        val encodedToken = URLEncoder.encode(it, Charsets.UTF_8.displayName())
        navController.navigate("${SetupAccountNavigation.ENTER_PASSCODE}/$encodedToken")
    }
}
