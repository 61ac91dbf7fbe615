/*
 * Wraps a message string as a composable that shows it as plain text.
 */
package com.tallera.secure67.screens.contactDetails

import androidx.compose.material.Text
import androidx.compose.runtime.Composable

internal class SnackbarMessage(
    private val message: String,
) {
    @Composable
    operator fun invoke() {
        Text(text = message)
    }
}
