/*
 * Builds SettingsViewModel from a fixed set of flows, repositories and credential helpers passed
 * in once. Every view model it creates shares those same instances, so theme and login state
 * changes in one are seen wherever the same flows are held.
 */
package com.tallera.secure67.screens.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.tallera.common.theme.ThemeOptions
import com.tallera.secure67.networking.responseClasses.LoginResult
import com.tallera.secure67.repositories.ContactImageRepo
import com.tallera.secure67.repositories.SettingsRepo
import com.tallera.secure67.utils.ChangePasscode
import com.tallera.secure67.utils.ChangePassword

import kotlinx.coroutines.flow.MutableStateFlow

class SettingsViewModelFactory(
    private val loginResult: MutableStateFlow<LoginResult>,
    private val settingsRepo: SettingsRepo,
    private val contactImageRepo: ContactImageRepo,
    private val theme: MutableStateFlow<Int>,
    private val lightDark: MutableStateFlow<ThemeOptions>,
    private val changePasscode: ChangePasscode,
    private val changePassword: ChangePassword
) :
    ViewModelProvider.NewInstanceFactory() {
    /**
     * modelClass is not checked, so a SettingsViewModel is returned and cast to T whatever class
     * is asked for.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return SettingsViewModel(
            loginResult,
            settingsRepo,
            contactImageRepo,
            theme,
            lightDark,
            changePasscode,
            changePassword
        ) as T
    }
}
