/*
 * Shows a chooser dialog of dial options through Compose state. A caller passes a list of labelled
 * actions to the public setPhoneDialog lambda, which stores a composable that builds the dialog,
 * or passes null to clear it. DialSelectionDialog must sit in a composition to render whatever is
 * stored, and clearing the state removes it from the screen. Picking a row runs its action and
 * then clears the dialog, while a dismiss request only clears it.
 */
package com.tallera.secure68.utils.launchers

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.tallera.common.composables.MsmGenericDialog

class DialModeSelection {

    /**
     * Kept in MutableState so that assigning it recomposes DialSelectionDialog.
     */
    private var phoneDialog : MutableState<@Composable (() -> Unit)?> = mutableStateOf(null)
    private fun setPhoneDialog(dialog: @Composable (() -> Unit)?) {
        phoneDialog.value = dialog
    }

    class DialModeOption(
        val label: String,
        val action : () -> Unit,
    )

    val setPhoneDialog: (List<DialModeOption>?) -> Unit = { dialModeOptions ->
        if (dialModeOptions == null) {
            setPhoneDialog(null)
        } else {
            setPhoneDialog {
                ChoosePhoneMethodDialog(
                    dialModeOptions = dialModeOptions,
                    closeDialog = { setPhoneDialog(null) }
                )
            }
        }
    }

    @Composable
    fun DialSelectionDialog() {
        // Draws nothing while no dialog is stored.
        phoneDialog.value?.invoke()
    }

    @Composable
    private fun ChoosePhoneMethodDialog(dialModeOptions: List<DialModeOption>, closeDialog: () -> Unit) {
        val closingAction : () -> Unit = { closeDialog() }
        MsmGenericDialog(
            onDismissRequest = closingAction,
            title = "Make Phone Call", // TODO: extract
        ) {
            dialModeOptions.forEachIndexed { index, option ->
                Row(
                    modifier = Modifier,
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ){
                    Text(
                        text = option.label,
                        modifier = Modifier
                            .weight(1f)
                            .clickable {
                                option.action()
                                closeDialog()
                            }
                            .padding(8.dp)
                    )
                }
                // Dividers go only between rows, so three options give two dividers.
                if (index != dialModeOptions.lastIndex)
                    Divider()
            }
        }

    }
}
