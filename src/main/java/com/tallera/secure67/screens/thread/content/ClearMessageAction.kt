/*
 * Zero-argument callback that resets the message field to an empty TextFieldValue, which drops the
 * text together with its selection and composition.
 */
package com.tallera.secure67.screens.thread.content

import androidx.compose.ui.text.input.TextFieldValue

internal class ClearMessageAction(
    private val setMessageTextFieldValue: (value: TextFieldValue) -> Unit
): () -> Unit {
    override fun invoke() {
        setMessageTextFieldValue(TextFieldValue(text = ""))
    }
}
