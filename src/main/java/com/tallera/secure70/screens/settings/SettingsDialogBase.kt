/*
 * Shows caller-supplied settings content inside a generic dialog at 80% of the available width,
 * stacked in a padded column with an optional Save button underneath. Whether that button exists
 * depends only on whether the caller passes a save action.
 */
package com.tallera.secure70.screens.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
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
    content: @Composable ColumnScope.() -> Unit
) {
    MsmGenericDialogContent(
        Modifier.fillMaxWidth(0.8f),
        title = title,
        content = {
            Column(Modifier.padding(8.dp)) {
                content()
                // A null action drops both the spacer and the button row, and saveEnabled then has
                // no effect.
                if (saveButtonAction != null) {
                    Spacer(Modifier.height(8.dp))
                    // Keyed on saveButtonAction, so the same click lambda is reused across
                    // recompositions until the caller passes a different action instance.
                    AlertDialogButtonRow(null, positiveButton = DialogButton(
                        text = "Save",
                        enabled = saveEnabled,
                        onClick = remember(saveButtonAction) { { saveButtonAction() } }
                    ))
                }
            }
        }
    )
}
