/*
 * Builds a NotificationViewModelFactory from the release view model's notification repository and
 * login result, then passes the resulting view model and clearDialog into NotificationDialog.
 */
package com.tallera.secure68.screens.notificationDialog

import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel

import com.tallera.secure68.ReleaseViewModel

@Composable
fun NotificationDialogRoot(
    releaseViewModel: ReleaseViewModel,
    clearDialog: () -> Unit
) {

    val factory = NotificationViewModelFactory(
        releaseViewModel.repoHolder.notificationRepo,
        releaseViewModel.loginResult
    )

    NotificationDialog(
        viewModel(
            factory = factory
        ),
        clearDialog
    )
}
