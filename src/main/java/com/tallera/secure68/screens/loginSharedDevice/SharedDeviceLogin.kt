/*
 * Chooses the shared-device login UI from the authentication mode in the view model's system
 * configuration, inside the app theme. MSM mode shows the standard shared login screen. SSO mode
 * builds a shared-device request with the view model's license and passes it, along with the token
 * callback, accounts navigation and configuration values, to SSOScreen. Any other mode renders
 * nothing beyond the dialog.
 */
package com.tallera.secure68.screens.loginSharedDevice

import androidx.compose.runtime.Composable
import com.tallera.common.composables.DefaultMsmTheme
import com.tallera.common.enums.AuthModes
import com.tallera.common.enums.SSOLoginType
import com.tallera.secure68.models.SSORequestData
import com.tallera.secure68.sso.SSOScreen

@Composable
fun SharedDeviceLoginRoot(loginSharedDeviceViewModel: LoginSharedDeviceViewModel) {
    DefaultMsmTheme {
        // The dialog is drawn before the configuration check, so dialogs can still appear while
        // the configuration has not loaded and nothing else is shown.
        loginSharedDeviceViewModel.dialogState.DialogDisplay()
        // The login screens need the system configuration, which arrives after the first frame.
        if (!loginSharedDeviceViewModel.systemConfigInitialized.value) return@DefaultMsmTheme
        val authMode: AuthModes =
            loginSharedDeviceViewModel.systemConfig.data.value.authenticationMode
        when (authMode) {
            AuthModes.MSM -> {
                StandardSharedLoginScreen(loginSharedDeviceViewModel = loginSharedDeviceViewModel)
            }
            AuthModes.SSO -> {
                val ssoRequestData = SSORequestData(
                    ssoType = SSOLoginType.SharedDevice,
                    username = " ",
                    license = loginSharedDeviceViewModel.license
                )
                // ssoUserLoginSuccess() is called during composition, and its return value becomes
                // the token callback. goToAccounts is passed as a bound function reference
                // instead.
                SSOScreen(
                    onTokenRetrieved = loginSharedDeviceViewModel.ssoUserLoginSuccess(),
                    authResource = loginSharedDeviceViewModel.systemConfig.data.value.authenticationResource,
                    data = ssoRequestData,
                    goToAccounts = loginSharedDeviceViewModel.appActions::appToAccounts,
                    showLoading = true,
                    groupName = loginSharedDeviceViewModel.systemConfig.data.groupName
                )
            }
            else -> {}
        }
    }
}
