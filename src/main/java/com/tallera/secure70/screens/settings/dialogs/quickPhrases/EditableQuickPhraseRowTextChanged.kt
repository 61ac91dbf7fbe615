/*
 * A text-change handler that stores each new TextFieldValue, with its text and selection, in
 * shared Compose state so the field shows what was typed.
 */
package com.tallera.secure70.screens.settings.dialogs.quickPhrases

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue

private class EditableQuickPhraseRowTextChanged(private val textFieldValueState: MutableState<TextFieldValue>) :
    (TextFieldValue) -> Unit {
    override fun invoke(newValue: TextFieldValue) {
        textFieldValueState.value = newValue
    }
}
