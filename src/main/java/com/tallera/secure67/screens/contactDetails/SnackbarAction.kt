/*
 * Renders a clickable text label in the snackbar primary action color that runs the given callback
 * when tapped.
 */
package com.tallera.secure67.screens.contactDetails

import androidx.compose.foundation.clickable
import androidx.compose.material.SnackbarDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

internal class SnackbarAction(
    private val label: String,
    private val action: () -> Unit,
) {
    @Composable
    operator fun invoke() {
        // Keyed on action, so the ActionClick wrapper is rebuilt only when the callback changes,
        // not on every recomposition.
        val clickAction = remember(action) { ActionClick(action) }
        Text(
            text = label,
            modifier = Modifier.clickable(onClick = clickAction),
            color = SnackbarDefaults.primaryActionColor
        )
    }
}
