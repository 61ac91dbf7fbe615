/*
 * Turns the settings dialog routes from SettingsDialogs into ready-made click handlers, each
 * navigating the held NavController to one dialog. The lambdas are created once per instance and
 * capture the controller, so a SettingsActions must not outlive its NavController.
 */
package com.tallera.secure67.screens.settings

import androidx.navigation.NavController

class SettingsActions(private val navController: NavController) {
    val openDisplayName: (() -> Unit) = { navController.navigate(SettingsDialogs.DisplayName) }
    val openPhoneNumber: (() -> Unit) = { navController.navigate(SettingsDialogs.PhoneNumber) }
    val openEmail: (() -> Unit) = { navController.navigate(SettingsDialogs.Email) }
    val openNotificationInterval: (() -> Unit) = { navController.navigate(SettingsDialogs.NotificationInterval) }
    val openPassword: (() -> Unit) = { navController.navigate(SettingsDialogs.Password) }
    val openTheme: (() -> Unit) = { navController.navigate(SettingsDialogs.Theme) }
    val openQuickPhrases: (() -> Unit) = { navController.navigate(SettingsDialogs.QuickPhrases) }
    /**
     * The route becomes "passcode/true" or "passcode/false" (default), so the passcode destination
     * must declare a matching boolean path argument.
     */
    fun openPasscode(turnOnBiometric: Boolean = false) {
        navController.navigate(SettingsDialogs.Passcode + "/$turnOnBiometric")
    }
}
