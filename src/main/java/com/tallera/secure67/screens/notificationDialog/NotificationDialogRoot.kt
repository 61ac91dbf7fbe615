/*
 * Builds the notification dialog, feeding its view model the notification repository and login
 * result held by the release view model.
 */
package com.tallera.secure67.screens.notificationDialog

import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel

import com.tallera.secure67.ReleaseViewModel

@Composable
fun NotificationDialogRoot(
    releaseViewModel: ReleaseViewModel,
    clearDialog: () -> Unit
) {
    // viewModel reuses an existing instance, so the factory is used only on first creation.
    NotificationDialog(
        viewModel<NotificationDialogViewModel>(
            factory = NotificationViewModelFactory(
                releaseViewModel.repoHolder.notificationRepo,
                releaseViewModel.loginResult
            )
        ),
        clearDialog
    )
}
