/*
 * Supplies the shared frame for settings dialogs: a titled generic dialog at 80% width holding the
 * caller's content in an 8dp-padded column, followed by an optional Save button row.
 */
package com.tallera.secure67.screens.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.tallera.common.composables.AlertDialogButtonRow
import com.tallera.common.composables.MsmGenericDialogContent
import com.tallera.common.models.DialogButton

@Composable
fun SettingsDialogBase(title: String, saveButtonAction: (() -> Unit)? = null, saveEnabled: Boolean = true, content: @Composable ColumnScope.() -> Unit) {
    MsmGenericDialogContent(Modifier.fillMaxWidth(0.8f), title) {
        Column(Modifier.padding(8.dp)) {
            content()
            // With no save action, both the spacer and the button row are omitted, so the dialog
            // shows only its content.
            if (saveButtonAction != null) {
                Spacer(Modifier.height(8.dp))
                // saveEnabled only sets the Save button's enabled state; the action runs on click.
                AlertDialogButtonRow(null, DialogButton("Save", saveEnabled, saveButtonAction))
            }
        }
    }
}
