/*
 * Holds the current app screen in a MutableStateFlow that starts at Start. Each appTo method
 * replaces the value with one AppState case, passing along the account or setup data that screen
 * needs, so collectors of appState switch screens.
 */
package com.tallera.common.appActions

import androidx.lifecycle.ViewModel
import com.tallera.common.models.Account
import com.tallera.common.models.EmailRegistrationInfo
import com.tallera.common.models.SharedDeviceSetup
import kotlinx.coroutines.flow.MutableStateFlow

class AppActionsViewModel:ViewModel() {


    var appState= MutableStateFlow<AppState>(AppState.Start)

    fun appToMain(account:Account) {
        appState.value = AppState.Main(account)
    }

    /**
     * This no-argument overload sets Start, the same as resetAppState, not Main.
     */
    fun appToMain() {
        appState.value = AppState.Start
    }


    fun appToAccounts() {
        appState.value = AppState.Accounts
    }
    fun appToRegister() {
        appState.value = AppState.Register
    }
    fun appToLoginSharedDevice(sharedDeviceSetup:SharedDeviceSetup) {
        appState.value = AppState.SharedLogin(sharedDeviceSetup)
    }
    fun appToEmailRegistration(emailRegistration:EmailRegistrationInfo) {
        appState.value = AppState.EmailRegistration(emailRegistration)
    }

    fun resetAppState() {
        appState.value = AppState.Start
    }

}
