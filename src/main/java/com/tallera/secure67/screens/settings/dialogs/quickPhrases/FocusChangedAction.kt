/*
 * Focus listener that enables editing while the field holds focus and disables it once focus
 * leaves.
 */
package com.tallera.secure67.screens.settings.dialogs.quickPhrases

import androidx.compose.ui.focus.FocusState

internal class FocusChangedAction(
    private val setEnableEdit: (Boolean) -> Unit
) : (FocusState) -> Unit {
    override fun invoke(focusState: FocusState) =
        setEnableEdit(focusState.isFocused)
}
