/*
 * Shows a phone-call method picker on demand: the current dialog is kept as a nullable composable
 * in Compose state, and rendering it is left to DialSelectionDialog, which must be placed in the
 * composition. Callers pass a list of options to open the picker or null to close it. Picking an
 * option runs its action and then clears the state, which hides the dialog.
 */
package com.tallera.secure70.utils.launchers

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.tallera.common.composables.MsmGenericDialog

class DialModeSelection {
    /**
     * Null means no dialog is shown. Since this is Compose state, setting it makes every
     * DialSelectionDialog call site recompose.
     */
    private val phoneDialog = mutableStateOf<(@Composable () -> Unit)?>(null)

    /**
     * Inside this lambda, the setPhoneDialog calls resolve to the private function below, not back
     * to this property.
     */
    val setPhoneDialog: (List<DialModeOption>?) -> Unit = { dialModeOptions: List<DialModeOption>? ->
        if (dialModeOptions == null)
            setPhoneDialog(null)
        else
            setPhoneDialog {
                // The list is captured in the stored lambda, so later changes to it are not seen
                // until the dialog is set again.
                ChoosePhoneMethodDialog(
                    dialModeOptions = dialModeOptions,
                    closeDialog = { setPhoneDialog(null) }
                )
            }
    }

    private fun setPhoneDialog(dialog: (@Composable () -> Unit)?) {
        phoneDialog.value = dialog
    }

    @Composable
    fun DialSelectionDialog() {
        // Renders nothing while no dialog is stored.
        phoneDialog.value?.invoke()
    }



    @Composable
    private fun ChoosePhoneMethodDialog(
        dialModeOptions: List<DialModeOption>,
        closeDialog: () -> Unit
    ) {
        MsmGenericDialog(onDismissRequest = closeDialog, title = "Make Phone Call") {
            dialModeOptions.forEachIndexed { index, option ->
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    Text(
                        text = option.label,
                        modifier = Modifier
                            .weight(1f)
                            .clickable {
                                // The action runs before the dialog closes, so the action sees the
                                // dialog still open.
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

    class DialModeOption(
        val label: String,
        val action: () -> Unit
    )
}
