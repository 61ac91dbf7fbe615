/*
 * Groups eight compile-time string keys naming settings dialogs, so every reference shares one
 * literal rather than retyping it.
 */
package com.tallera.secure68.screens.settings

object SettingsDialogs {
    const val DisplayName = "displayName"
    const val Email = "email"
    const val PhoneNumber = "phoneNumber"
    const val Password = "password"
    const val Passcode = "passcode"
    const val QuickPhrases = "quickPhrases"
    const val Theme = "theme"
    const val NotificationInterval = "notificationInterval"
}
