package com.tallera.common.models

import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.tallera.common.composables.AlertDialogButtonRow
import com.tallera.common.composables.MsmGenericDialog
import com.tallera.common.enums.ResultCodes

/**
 * The one alert dialog a screen or view model shows at a time: set from anywhere, drawn where
 * DialogDisplay() is composed. A dialog closes only through its buttons.
 */
class MsmDialogState {
    private class Shown(val title: String, val text: String, val leftButton: DialogButton?, val rightButton: DialogButton)

    private val shown = mutableStateOf<Shown?>(null)

    fun setDialog(title: String, text: String, leftButton: DialogButton?, rightButton: DialogButton) {
        shown.value = Shown(title, text, leftButton, rightButton)
    }

    fun setDialog(title: String, text: String, button: DialogButton) = setDialog(title, text, null, button)

    /** A server result code's dialog: its text is the code's message. */
    fun setDialogResultCode(resultCode: ResultCodes, leftButton: DialogButton?, rightButton: DialogButton) =
        setDialog("ERROR", resultCode.text, leftButton, rightButton)

    fun setDialogResultCode(resultCode: ResultCodes, button: DialogButton) = setDialogResultCode(resultCode, null, button)

    fun dismiss() {
        shown.value = null
    }

    @Composable
    fun DialogDisplay() {
        val dialog = shown.value ?: return
        MsmGenericDialog(onDismissRequest = {}, title = dialog.title) {
            Text(dialog.text, modifier = Modifier.padding(horizontal = 8.dp))
            AlertDialogButtonRow(dialog.leftButton, dialog.rightButton)
        }
    }
}
