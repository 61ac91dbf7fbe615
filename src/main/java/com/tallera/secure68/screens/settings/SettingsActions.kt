/*
 * Turns each settings entry into a navigation call on the supplied NavController, using fixed
 * route strings that must match destinations in its graph, since navigating to an unknown route
 * throws.
 */
package com.tallera.secure68.screens.settings

import androidx.navigation.NavController

class SettingsActions(private val navController: NavController) {
    val openDisplayName = {
        navController.navigate("displayName")
    }
    val openPhoneNumber = {
        navController.navigate("phoneNumber")
    }

    val openEmail = {
        navController.navigate("email")
    }

    val openNotificationInterval = {
        navController.navigate("notificationInterval")
    }

    val openPassword = {
        navController.navigate("password")
    }

    /**
     * Declared as a function rather than a lambda property so it can take an argument, which
     * becomes a path segment: true gives the route "passcode/true".
     */
    fun openPasscode(turnOnBiometric: Boolean = false) {
        navController.navigate("passcode/${turnOnBiometric}")
    }

    val openTheme = {
        navController.navigate("theme")
    }

    val openQuickPhrases = {
        navController.navigate("quickPhrases")
    }
}
