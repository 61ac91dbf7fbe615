/*
 * Asks before logging out by placing a two-button dialog in the view model's dialog state: Cancel
 * dismisses it, and Logout runs LogoutConfirmAction, which calls logout.
 */
package com.tallera.secure68.screens

import com.tallera.common.models.DialogButton
import com.tallera.secure68.ReleaseViewModel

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
