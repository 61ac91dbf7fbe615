/*
 * Wraps caller-supplied settings content in the shared generic dialog at 80% width, laid out top-
 * and start-aligned in an 8dp-padded column. A non-null save action appends a Save button row
 * after an 8dp gap; null leaves no button at all, and saveEnabled only sets that button's enabled
 * state.
 */
package com.tallera.secure68.screens.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.tallera.common.composables.AlertDialogButtonRow
import com.tallera.common.composables.MsmGenericDialogContent
import com.tallera.common.models.DialogButton

@Composable
fun SettingsDialogBase(
    title: String,
    saveButtonAction: (() -> Unit)?,
    saveEnabled: Boolean = true,
    content: @Composable ColumnScope.() -> Unit,
) {
    MsmGenericDialogContent(
        modifier = Modifier
            .fillMaxWidth(0.8f),
        title = title,
        content = {
            Column(
                modifier = Modifier.padding(8.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
                content = {
                    content()

                    if (saveButtonAction != null) {
                        // The gap separates the button row from the last content item.
                        Spacer(modifier = Modifier.height(8.dp))
                        // The click lambda is remembered keyed on saveButtonAction, so a new
                        // wrapper is built only when a different action instance is passed.
                        AlertDialogButtonRow(
                            null,
                            DialogButton("Save", saveEnabled, remember(saveButtonAction) { { saveButtonAction() } })
                        )
                    }
                }
            )
        }
    )
}
