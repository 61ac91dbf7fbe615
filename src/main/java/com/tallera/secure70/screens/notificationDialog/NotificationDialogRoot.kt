/*
 * Gets the dialog's view model, built from the release view model's notification repository and
 * login result, then renders the dialog.
 */
package com.tallera.secure70.screens.notificationDialog

import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel

import com.tallera.secure70.ReleaseViewModel

@Composable
fun NotificationDialogRoot(releaseViewModel: ReleaseViewModel, clearDialog: () -> Unit) {
    // Factory used only on first creation.
    val viewModel: NotificationDialogViewModel = viewModel(
        factory = NotificationDialogViewModel.factory(
            releaseViewModel.repoHolder.notificationRepo,
            releaseViewModel.loginResult
        )
    )

    NotificationDialog(viewModel, clearDialog)
}
