/*
 * Draws the view model's dialog and loading overlays, then picks the setup UI from the
 * registration mode. Higher-security and self-registration go to the shared-device graph or the
 * regular account graph, depending on the license. Email registration only raises a dialog.
 */
package com.tallera.secure70.screens.registration.setupAccount

import androidx.compose.runtime.Composable

import com.tallera.common.enums.RegistrationModes
import com.tallera.common.models.DialogButton
import com.tallera.common.utils.isSharedDeviceLicense

@Composable
fun SetupAccount(
    setupAccountViewModel: SetupAccountViewModel,
    navigateBackToEnterLicense: () -> Unit
) {
    setupAccountViewModel.dialogState.DialogDisplay()
    setupAccountViewModel.loadingQueue.Loading()
    when (setupAccountViewModel.registrationMode.value) {
        RegistrationModes.EMAIL_REGISTRATION -> {
            // Set during composition, so it is set again on each recomposition while the mode
            // stays email; OK returns to the accounts screen.
            setupAccountViewModel.dialogState.setDialog(
                "Wrong Registration Mode",
                "The Account ID you have entered is for Email Registration only. Please enter a valid Account ID.",
                null,
                DialogButton(text = "OK", onClick = { setupAccountViewModel.appActions.appToAccounts() })
            )
        }

        RegistrationModes.HIGHER_SECURITY, RegistrationModes.SELF_REGISTRATION -> {
            if (isSharedDeviceLicense(
                    setupAccountViewModel.license
                )
            ) {
                SetupSharedDeviceNavHost(setupAccountViewModel)
            } else {
                SetupAccountNavHost(setupAccountViewModel, navigateBackToEnterLicense)
            }
        }

        else -> {}
    }
}
