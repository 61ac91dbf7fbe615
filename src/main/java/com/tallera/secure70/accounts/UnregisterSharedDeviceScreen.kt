/*
 * Shows the screen for unregistering a shared device and picks the login flow from the agent
 * authentication mode in the system config. It reads the shared-device setup from configuration
 * and gets a SharedDeviceAccountsViewModel through its factory. It then draws that view model's
 * dialog and loading overlays. Once the system config is initialized, it gives the standard or SSO
 * login screen a method reference on the view model that carries out the unregistration.
 */
package com.tallera.secure70.accounts

import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel

import com.tallera.common.appActions.AppActionsViewModel
import com.tallera.common.dataAccess.DataAccess
import com.tallera.common.enums.AuthModes
import com.tallera.common.enums.SSOLoginType
import com.tallera.secure70.models.SSORequestData
import com.tallera.secure70.screens.registration.screens.SharedDeviceAdminStandardLoginScreen
import com.tallera.secure70.sso.SSOScreen

@Composable
fun UnregisterSharedDeviceScreen(
    appActions: AppActionsViewModel
) {
    // The !! throws when no shared-device setup is configured, so this screen may only be opened
    // on a device that has one.
    val sharedDeviceSetup = DataAccess.Config().sharedDeviceSetup!!

    // viewModel() returns the existing instance for the same owner, so the factory and its
    // arguments are used only on first creation.
    val accountsViewModel = viewModel<SharedDeviceAccountsViewModel>(
        factory = SharedDeviceAccountsViewModel.factory(sharedDeviceSetup, appActions)
    )

    accountsViewModel.dialogState.DialogDisplay()
    accountsViewModel.loadingQueue.Loading()

    /**
     * Displays the correct screen based on authMode
     */
    if (accountsViewModel.systemConfigInitialized.value) {
        // Any mode other than MSM or SSO goes to the empty else branch and shows nothing.
        when (accountsViewModel.systemConfig.value.agentAuthenticationMode) {
            AuthModes.MSM -> {
                SharedDeviceAdminStandardLoginScreen(
                    accountsViewModel::unregisterSharedDeviceStandard,
                    registering = false
                )
            }

            AuthModes.SSO -> {
                SSOScreen(
                    accountsViewModel::unregisterSharedDeviceSso,
                    accountsViewModel.systemConfig.value.agentAuthenticationResource,
                    SSORequestData(
                        SSOLoginType.Admin,
                        " ",
                        accountsViewModel.sharedDeviceSetup.license
                    ),
                    accountsViewModel.appActions::appToAccounts,
                    showLoading = true,
                    groupName = accountsViewModel.systemConfig.groupName
                )
            }
            else -> {}
        }
    }
}
