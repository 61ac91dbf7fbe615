/*
 * Draws a tappable snackbar action label in the default primary action color.
 */
package com.tallera.secure68.screens.contactDetails

import androidx.compose.foundation.clickable
import androidx.compose.material.SnackbarDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

@Composable
fun SnackbarActionText(label: String, action: () -> Unit) {
    // Keyed on action, so the click lambda is rebuilt only when a different action is passed in.
    val onActionClick = remember(action) { { action() } }
    Text(
        text = label,
        modifier = Modifier.clickable(onClick = onActionClick),
        color = SnackbarDefaults.primaryActionColor
    )
}
