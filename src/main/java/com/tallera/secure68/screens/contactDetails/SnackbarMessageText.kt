/*
 * Shows the snackbar message as plain text with default styling.
 */
package com.tallera.secure68.screens.contactDetails

import androidx.compose.material.Text
import androidx.compose.runtime.Composable

@Composable
fun SnackbarMessageText(message: String) {
    Text(text = message)
}
