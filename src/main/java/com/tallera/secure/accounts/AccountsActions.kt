package com.tallera.secure.accounts

import androidx.navigation.NavController

/**
 * Navigation inside AccountsNav: the shared-device options cards open their release's
 * unregister screen.
 */
class AccountsActions(private val navController: NavController) {
    fun navigateToUnregisterDevice68() {
        navController.navigate("unregister68")
    }

    fun navigateToUnregisterDevice70() {
        navController.navigate("unregister70")
    }
}
