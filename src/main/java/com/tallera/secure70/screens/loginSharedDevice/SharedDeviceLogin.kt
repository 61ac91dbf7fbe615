/*
 * Draws the shared-device login inside the app theme, choosing what to show from the system
 * configuration held by LoginSharedDeviceViewModel. The dialog and loading overlays are emitted
 * first. Then either the standard shared login screen or the SSO flow follows, and the SSO flow
 * takes its callbacks and request data from the same view model.
 */
package com.tallera.secure70.screens.loginSharedDevice

import androidx.compose.runtime.Composable
import com.tallera.common.composables.DefaultMsmTheme
import com.tallera.common.enums.AuthModes
import com.tallera.common.enums.SSOLoginType
import com.tallera.secure70.models.SSORequestData
import com.tallera.secure70.sso.SSOScreen

@Composable
fun SharedDeviceLoginRoot(loginSharedDeviceViewModel: LoginSharedDeviceViewModel) {
    DefaultMsmTheme {
        loginSharedDeviceViewModel.dialogState.DialogDisplay()
        loginSharedDeviceViewModel.loadingQueue.Loading()
        // Only MSM and SSO modes show a login screen, once the system configuration is there. Any
        // other mode leaves just the dialog and loading overlays drawn above.
        if (loginSharedDeviceViewModel.systemConfigInitialized.value) when (loginSharedDeviceViewModel.systemConfig.value.authenticationMode) {
            AuthModes.MSM -> {
                StandardSharedLoginScreen(loginSharedDeviceViewModel)
            }

            AuthModes.SSO -> {
                // ssoUserLoginSuccess() is called here, and its return value becomes the token
                // callback, so the call repeats on each recomposition. The request pairs the
                // shared-device login type with a single-space string and the license.
                SSOScreen(
                    onTokenRetrieved = loginSharedDeviceViewModel.ssoUserLoginSuccess(),
                    authResource = loginSharedDeviceViewModel.systemConfig.value.authenticationResource,
                    data = SSORequestData(
                        SSOLoginType.SharedDevice,
                        " ",
                        loginSharedDeviceViewModel.license
                    ),
                    goToAccounts = loginSharedDeviceViewModel.appActions::appToAccounts,
                    showLoading = true,
                    groupName = loginSharedDeviceViewModel.systemConfig.groupName
                )
            }
            else -> {}
        }
    }
}
