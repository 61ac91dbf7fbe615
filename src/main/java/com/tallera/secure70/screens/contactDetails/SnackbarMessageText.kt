/*
 * Composable lambda that shows a fixed snackbar message as plain text.
 */
package com.tallera.secure70.screens.contactDetails

import androidx.compose.material.Text
import androidx.compose.runtime.Composable

class SnackbarMessageText(private val message: String) : @Composable
    () -> Unit {
    @Composable
    override fun invoke() {
        Text(message)
    }
}
