/*
 * Renders a snackbar action label as clickable text in the Material snackbar primary action
 * colour, running the action when tapped.
 */
package com.tallera.secure70.screens.contactDetails

import androidx.compose.foundation.clickable
import androidx.compose.material.SnackbarDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

class SnackbarActionText(private val label: String, private val action: () -> Unit) :
    @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(label, modifier = Modifier.clickable(onClick = action), color = SnackbarDefaults.primaryActionColor)
    }
}
