/*
 * Shows a dialog that switches between notification settings and an away-message editor, keeping
 * the open view in saveable state so it survives recreation; each layout gets a callback that
 * flips that flag, and the title follows it.
 */
package com.tallera.secure67.screens.notificationDialog

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier

import com.tallera.common.composables.MsmGenericDialogContent

@Composable
fun NotificationDialog(
    viewModel: NotificationDialogViewModel,
    clearDialog: () -> Unit
) {
    val showAwayMessage = rememberSaveable {
         mutableStateOf(false)
    }
    // Runs on every recomposition, before the dialog content is built.
    viewModel.dialogState.DialogDisplay()
    MsmGenericDialogContent(
        Modifier.fillMaxWidth(0.8f),
        title = if(showAwayMessage.isAwayMessageShown) "Away Message" else "Notification Settings",
        content = {
            if(showAwayMessage.isAwayMessageShown){
                AwayMessageLayout(
                    viewModel,
                    clearDialog
                ) {
                    // Going back returns to the settings view; only this layout receives
                    // clearDialog.
                    showAwayMessage.setAwayMessageShown(false)
                }
            } else {
                NotificationLayout(
                    viewModel
                ) {
                    showAwayMessage.setAwayMessageShown(true)
                }
            }
        }
    )
}
/**
 * Named accessors over the flag: true means the away-message view is shown.
 */
private val MutableState<Boolean>.isAwayMessageShown get() = value
private fun MutableState<Boolean>.setAwayMessageShown(value : Boolean) {
    this.value = value
}
