/*
 * Dialog that shows either the notification settings or the away message editor, chosen by one
 * saveable Boolean state. Both the title and the body read that flag. NotificationLayout sets it
 * to true through showAwayMessage, and AwayMessageLayout sets it back to false through
 * backToRingtones. The view model's dialog state is rendered before the dialog content on every
 * composition.
 */
package com.tallera.secure68.screens.notificationDialog

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier

import com.tallera.common.composables.MsmGenericDialogContent

/**
 * Dialog that switches between the notification settings and the away message editor.
 */
@Composable
fun NotificationDialog(
    viewModel: NotificationDialogViewModel,
    clearDialog: () -> Unit
) {
    // rememberSaveable keeps the flag across configuration changes such as rotation, so the dialog
    // reopens on the same page.
    val showAwayMessageState = rememberSaveable { mutableStateOf(false) }
    viewModel.dialogState.DialogDisplay()

    MsmGenericDialogContent(
        modifier = Modifier
            .fillMaxWidth(.8f),
        title =
            if (showAwayMessageState.isShowAwayMessage)
            "Away Message"
        else
            "Notification Settings"
    ) {
        if (showAwayMessageState.isShowAwayMessage) {
            AwayMessageLayout(
                viewModel = viewModel,
                clearDialog = clearDialog,
                backToRingtones = {
                    showAwayMessageState.setShowAwayMessage(false)
                }
            )
        } else {
            NotificationLayout(
                viewModel = viewModel,
                showAwayMessage = { showAwayMessageState.setShowAwayMessage(true) }
            )
        }
    }
}

private val MutableState<Boolean>.isShowAwayMessage: Boolean
    get() = this.value


internal fun MutableState<Boolean>.setShowAwayMessage(value: Boolean)
{
    this.value = value
}
