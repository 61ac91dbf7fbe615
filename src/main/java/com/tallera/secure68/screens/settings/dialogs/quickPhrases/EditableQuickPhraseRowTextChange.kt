/*
 * Returns a change handler that stores each new TextFieldValue, text and selection together, in
 * the Compose state textFieldValueState.
 */
package com.tallera.secure68.screens.settings.dialogs.quickPhrases

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue

@Suppress("OPT_IN_USAGE")
private fun EditableQuickPhraseRowTextChange(
    textFieldValueState: MutableState<TextFieldValue>,
): (TextFieldValue) -> Unit = { textFieldValue -> textFieldValueState.value = textFieldValue }
