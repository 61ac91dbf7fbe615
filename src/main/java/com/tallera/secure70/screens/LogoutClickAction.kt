package com.tallera.secure70.screens

import com.tallera.common.models.DialogButton
import com.tallera.secure70.ReleaseViewModel

/**
 * onClick action for the Logout button.
 * Shows a confirmation dialog before logging out.
 */
class LogoutClickAction(private val releaseViewModel: ReleaseViewModel) : () -> Unit {
    override fun invoke() {
        releaseViewModel.dialogState.setDialog(
            "Logout",
            "Are you sure you want to logout?",
            DialogButton("Cancel", onClick = LogoutCancelAction(releaseViewModel)),
            DialogButton("Logout", onClick = LogoutConfirmAction(releaseViewModel))
        )
    }
}
