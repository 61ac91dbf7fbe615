/*
 * Calls sendMessage with a ClearMessageAction, which hands it a way to empty the message field;
 * sendMessage decides when, or whether, that clear runs.
 */
package com.tallera.secure67.screens.thread.content

import androidx.compose.ui.text.input.TextFieldValue

private class SendMessageAction(
    private val sendMessage: (() -> Unit) -> Unit,
    private val setMessageTextFieldValue: (value: TextFieldValue) -> Unit,
): () -> Unit {
    override fun invoke() {
        sendMessage(
            ClearMessageAction(setMessageTextFieldValue)
        )
    }
}
