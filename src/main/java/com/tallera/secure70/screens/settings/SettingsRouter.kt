/*
 * Gives a NavController one method per settings dialog. Each method forwards the matching
 * SettingsDialogs route to navigate, which comes from SimpleNavRouter. The Settings route has no
 * method here, and only openPasscode passes parameters.
 */
package com.tallera.secure70.screens.settings

import androidx.navigation.NavController
import com.tallera.simpleComposeNavigation.SimpleNavRouter

class SettingsRouter(override val navController: NavController) : SimpleNavRouter {

    fun openDisplayName() {
        navigate(SettingsDialogs.DisplayName)
    }

    fun openPhoneNumber() {
        navigate(SettingsDialogs.PhoneNumber)
    }

    fun openEmail() {
        navigate(SettingsDialogs.Email)
    }

    fun openNotificationInterval() {
        navigate(SettingsDialogs.NotificationInterval)
    }

    fun openPassword() {
        navigate(SettingsDialogs.Password)
    }

    /**
     * Wraps the flag in PasscodeParams for the Passcode route. Callers that leave out the argument
     * send false.
     */
    fun openPasscode(turnOnBiometric: Boolean = false) {
        navigate(SettingsDialogs.Passcode, SettingsDialogs.PasscodeParams(turnOnBiometric))
    }

    fun openTheme() {
        navigate(SettingsDialogs.Theme)
    }

    fun openQuickPhrases() {
        navigate(SettingsDialogs.QuickPhrases)
    }
}
