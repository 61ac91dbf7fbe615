/*
 * Wraps a NavController in two lambdas that open the existing-user and new-user setup routes, for
 * screens to take as callbacks.
 */
package com.tallera.secure70.screens.registration.setupAccount

import androidx.navigation.NavController

class SetupAccountActions(
    navController: NavController
) {
    val navigateToExistingUser: () -> Unit = {
        navController.navigate(SetupAccountNavigation.EXISTING_USER)
    }
    val navigateToNewUser: () -> Unit = {
        navController.navigate(SetupAccountNavigation.NEW_USER)
    }
}
