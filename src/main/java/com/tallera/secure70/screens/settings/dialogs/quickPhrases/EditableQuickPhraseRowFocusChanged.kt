/*
 * A focus listener that turns editing on while the row's field has focus and off once focus
 * leaves.
 */
package com.tallera.secure70.screens.settings.dialogs.quickPhrases

import androidx.compose.ui.focus.FocusState

private class EditableQuickPhraseRowFocusChanged(private val setEnableEdit: (Boolean) -> Unit) :
    (FocusState) -> Unit {
    override fun invoke(focusState: FocusState) {
        setEnableEdit(focusState.isFocused)
    }
}
