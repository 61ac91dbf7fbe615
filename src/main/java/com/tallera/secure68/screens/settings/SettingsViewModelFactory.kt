/*
 * Builds the settings screen's view model from shared state flows, two repositories and the
 * passcode and password helpers, all handed in when the factory is made.
 */
package com.tallera.secure68.screens.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.tallera.common.theme.ThemeOptions
import com.tallera.secure68.networking.responseClasses.LoginResult
import com.tallera.secure68.repositories.ContactImageRepo
import com.tallera.secure68.repositories.SettingsRepo
import com.tallera.secure68.utils.ChangePasscode
import com.tallera.secure68.utils.ChangePassword
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * The flows are stored and passed on by reference, so the view model reads and writes the same
 * theme, light or dark choice and login result as the factory's creator.
 */
class SettingsViewModelFactory(
    private val loginResult: MutableStateFlow<LoginResult>,
    private val settingsRepo: SettingsRepo,
    private val contactImageRepo: ContactImageRepo,
    private val theme: MutableStateFlow<Int>,
    private val lightDark: MutableStateFlow<ThemeOptions>,
    private val changePasscode: ChangePasscode,
    private val changePassword: ChangePassword,
) : ViewModelProvider.NewInstanceFactory() {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // modelClass is not consulted: every call builds a new SettingsViewModel from the same
        // seven dependencies and returns it cast to T.
        return SettingsViewModel(
            loginResult,
            settingsRepo,
            contactImageRepo,
            theme,
            lightDark,
            changePasscode,
            changePassword,
        ) as T
    }
}
