/*
 * Holds an optional composable dialog in Compose state and draws it wherever DialSelectionDialog
 * is placed in the composition. Callers pass a list of dial options to the public setPhoneDialog
 * lambda to show a chooser, or null to hide it. Clicking an option runs its action and then clears
 * the state. Dismissing the dialog also clears the state.
 */
package com.tallera.secure67.utils.launchers

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.tallera.common.composables.MsmGenericDialog

class DialModeSelection {
    /**
     * Reading phoneDialog.value here means any later assignment recomposes this call, so the
     * dialog appears or vanishes without other wiring.
     */
    @Composable
    fun DialSelectionDialog() {
        phoneDialog.value?.invoke()
    }

    /**
     * A null value means no dialog is shown.
     */
    private val phoneDialog: MutableState<(@Composable () -> Unit)?> = mutableStateOf(null)
    private fun setPhoneDialog(dialog: (@Composable () -> Unit)?) {
        phoneDialog.value = dialog
    }

    class DialModeOption(val label: String, val action: () -> Unit)

    /**
     * Any non-null list shows the chooser, even an empty one, which then shows only the dialog
     * shell. The close callback passed in clears the state.
     */
    val setPhoneDialog: (List<DialModeOption>?) -> Unit = { dialModeOptions ->
        if (dialModeOptions == null) {
            setPhoneDialog(null)
        } else {
            setPhoneDialog {
                ChoosePhoneMethodDialog(dialModeOptions) {
                    setPhoneDialog(null)
                }
            }
        }
    }

    @Composable
    private fun ChoosePhoneMethodDialog(dialModeOptions: List<DialModeOption>, closeDialog: () -> Unit) {
        // Keyed on closeDialog, so recompositions reuse the same dismiss lambda unless the close
        // callback changes.
        val dismiss = remember(closeDialog) { { closeDialog() } }
        MsmGenericDialog(
            onDismissRequest = dismiss,
            title = "Make Phone Call"
        ) {
            dialModeOptions.forEachIndexed { index, option ->
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    val onClick =
                        remember(option, closeDialog) {
                        {
                            // The action runs before the dialog state is cleared.
                            option.action()
                            closeDialog()
                        }
                    }
                    Text(
                        text = option.label,
                        modifier = Modifier
                            .weight(1f)
                            .clickable(onClick = onClick)
                            .padding(8.dp)
                    )
                }
                // Dividers go only between rows, so three options give two dividers.
                if (index != dialModeOptions.lastIndex) {
                    Divider()
                }
            }
        }
    }
}
