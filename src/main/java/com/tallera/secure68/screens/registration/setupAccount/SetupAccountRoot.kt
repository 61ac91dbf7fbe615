/*
 * Draws the account setup entry point from the view model's state: the pending dialog and loading
 * indicator first, then a flow chosen by registration mode.
 */
package com.tallera.secure68.screens.registration.setupAccount

import androidx.compose.runtime.Composable

import com.tallera.common.enums.RegistrationModes
import com.tallera.common.models.DialogButton
import com.tallera.common.utils.isSharedDeviceLicense

@Composable
fun SetupAccount(
    setupAccountViewModel: SetupAccountViewModel,
    navigateBackToEnterLicense: () -> Unit,
) {
    // Both overlays are composed before the branch, so they are shown whatever the mode is.
    setupAccountViewModel.dialogState.DialogDisplay()
    setupAccountViewModel.loadingQueue.Loading()
    when (setupAccountViewModel.registrationMode.value) {
        RegistrationModes.EMAIL_REGISTRATION -> {
            // Email registration is not handled here; the dialog's OK button calls appToAccounts.
            setupAccountViewModel.dialogState.setDialog(
                title = "Wrong Registration Mode",
                text = "The Account ID you have entered is for Email Registration only. Please enter a valid Account ID.",
                button = DialogButton("OK") {
                    setupAccountViewModel.appActions.appToAccounts()
                },
            )
        }

        // Both modes share one path; a shared-device license gets its own nav host, which is not
        // given the back-to-license callback.
        RegistrationModes.HIGHER_SECURITY, RegistrationModes.SELF_REGISTRATION ->
            if (isSharedDeviceLicense(setupAccountViewModel.license)) {
                SetupSharedDeviceNavHost(setupAccountViewModel)
            } else {
                SetupAccountNavHost(setupAccountViewModel, navigateBackToEnterLicense)
            }

        else -> Unit
    }
}
