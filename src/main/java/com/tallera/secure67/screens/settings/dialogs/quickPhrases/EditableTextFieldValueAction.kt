/*
 * Text-change callback that stores each new TextFieldValue, with its text and selection, into the
 * held state so readers of that state see it.
 */
package com.tallera.secure67.screens.settings.dialogs.quickPhrases

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue

internal class EditableTextFieldValueAction(
    private val textFieldValueState: MutableState<TextFieldValue>
) : (TextFieldValue) -> Unit {
    override fun invoke(value: TextFieldValue) {
        textFieldValueState.value = value
    }
}
