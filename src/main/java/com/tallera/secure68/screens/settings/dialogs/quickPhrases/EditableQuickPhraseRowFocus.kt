/*
 * Returns a focus listener that enables editing while the field is focused and disables it once
 * focus is lost.
 */
package com.tallera.secure68.screens.settings.dialogs.quickPhrases

import androidx.compose.ui.focus.FocusState

@Suppress("OPT_IN_USAGE")
private fun EditableQuickPhraseRowFocus(
    setEnableEdit: (Boolean) -> Unit,
): (FocusState) -> Unit = { focusState ->
    setEnableEdit(focusState.isFocused)
}
