package com.tallera.secure68.screens.thread.content

import androidx.compose.ui.text.input.TextFieldValue

/**
 * sendMessage gets the clearing callback. If it never calls it, the typed text stays.
 */
class SendAndClearAction(
    private val sendMessage: ((() -> Unit) -> Unit),
    private val setMessageTextFieldValue: (TextFieldValue) -> Unit,
) : () -> Unit {
    override fun invoke() {
        // Clears the text field once the message has been sent
        sendMessage {
            setMessageTextFieldValue(TextFieldValue())
        }
    }
}
