/*
 * Composable dialog that shows either notification settings or the away-message editor, chosen by
 * one saveable flag. Each child gets the view model plus a callback that flips the flag, so title
 * and body switch together.
 */
package com.tallera.secure70.screens.notificationDialog

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier

import com.tallera.common.composables.MsmGenericDialogContent

@Composable
fun NotificationDialog(viewModel: NotificationDialogViewModel, clearDialog: () -> Unit) {
    // Kept through configuration changes; false, the start value, shows the settings page.
    var showAwayMessage by rememberSaveable { mutableStateOf(false) }

    viewModel.dialogState.DialogDisplay()

    MsmGenericDialogContent(
        modifier = Modifier.fillMaxWidth(0.80f),
        title = if (showAwayMessage) "Away Message" else "Notification Settings"
    ) {
        if (showAwayMessage) {
            AwayMessageLayout(
                viewModel,
                clearDialog
            ) { showAwayMessage = false }
        } else {
            NotificationLayout(viewModel) { showAwayMessage = true }
        }
    }
}
