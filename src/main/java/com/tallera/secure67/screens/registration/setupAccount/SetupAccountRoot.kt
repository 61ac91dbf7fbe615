/*
 * Renders the account setup entry point: the view model's dialog and loading overlays are composed
 * first, then the registration mode picks the content.
 */
package com.tallera.secure67.screens.registration.setupAccount

import androidx.compose.runtime.Composable
import com.tallera.common.enums.RegistrationModes
import com.tallera.common.models.DialogButton

@Composable
fun SetupAccount(
    setupAccountViewModel: SetupAccountViewModel,
    navigateBackToEnterLicense: () -> Unit
) {
    setupAccountViewModel.dialogState.DialogDisplay()
    setupAccountViewModel.loadingQueue.Loading()
    // Modes not listed, including a null value, render nothing beyond the overlays.
    when (setupAccountViewModel.registrationMode.value) {
        RegistrationModes.HIGHER_SECURITY, RegistrationModes.SELF_REGISTRATION -> SetupAccountNavHost(
            setupAccountViewModel = setupAccountViewModel,
            navigateBackToEnterLicense = navigateBackToEnterLicense
        )

        // Email registration is rejected here; the dialog's OK button sends the user to the
        // accounts screen.
        RegistrationModes.EMAIL_REGISTRATION -> setupAccountViewModel.dialogState.setDialog(
            "Wrong Registration Mode",
            "The Account ID you have entered is for Email Registration only. Please enter a valid Account ID.",
            null,
            DialogButton("OK") {
                setupAccountViewModel.appActions.appToAccounts()
            }
        )

        else -> {}
    }
}
