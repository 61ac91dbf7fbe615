/*
 * Route names for each settings dialog used by SettingsActions; Passcode is a prefix that gets a
 * boolean segment appended.
 */
package com.tallera.secure67.screens.settings

object SettingsDialogs {
    const val DisplayName = "displayName"
    const val PhoneNumber = "phoneNumber"
    const val Email = "email"
    const val NotificationInterval = "notificationInterval"
    const val Password = "password"
    const val Passcode = "passcode"
    const val Theme = "theme"
    const val QuickPhrases = "quickPhrases"
}
