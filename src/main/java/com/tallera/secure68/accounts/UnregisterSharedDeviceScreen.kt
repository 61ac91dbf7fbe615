/*
 * Shows the admin step that unregisters a shared device, choosing between a standard login form
 * and an SSO screen by the configured agent authentication mode. The view model handles dialogs,
 * loading and the unregister calls, and nothing beyond those overlays appears until the system
 * config is initialized.
 */
package com.tallera.secure68.accounts

import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import com.tallera.common.appActions.AppActionsViewModel
import com.tallera.common.dataAccess.DataAccess
import com.tallera.common.enums.AuthModes
import com.tallera.common.enums.SSOLoginType
import com.tallera.secure68.models.SSORequestData
import com.tallera.secure68.screens.registration.screens.SharedDeviceAdminStandardLoginScreen
import com.tallera.secure68.sso.SSOScreen

@Composable
fun UnregisterSharedDeviceScreen(
    appActions: AppActionsViewModel
) {
    // The `!!` throws if no shared-device setup is stored, so this screen needs one to exist.
    val sharedDeviceSetup = DataAccess.Config().sharedDeviceSetup!!
    val factory = SharedDeviceAccountsFactory(sharedDeviceSetup, appActions)
    val model = viewModel<SharedDeviceAccountsViewModel>(factory = factory)
    // Dialogs and the loading overlay are drawn before the config check, so they still show while
    // the config loads.
    model.dialogState.DialogDisplay()
    model.loadingQueue.Loading()

    // Reading this state makes the screen recompose once the config becomes initialized.
    if (model.systemConfigInitialized.value) {
        val authMode = model.systemConfig.data.value.agentAuthenticationMode
        when (authMode) {
            AuthModes.MSM -> {
                SharedDeviceAdminStandardLoginScreen(model::unregisterSharedDeviceStandard, false)
            }

            // The SSO result goes to unregisterSharedDeviceSso, using the setup's license, and
            // appToAccounts is passed as the route back to accounts.
            AuthModes.SSO -> {
                SSOScreen(
                    model::unregisterSharedDeviceSso,
                    model.systemConfig.data.value.agentAuthenticationResource,
                    SSORequestData(
                        SSOLoginType.Admin,
                        " ",
                        model.sharedDeviceSetup.license
                    ),
                    model.appActions::appToAccounts,
                    true,
                    model.systemConfig.data.groupName,
                )
            }

            else -> {}
        }
    }
}
