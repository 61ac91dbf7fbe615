/*
 * Zero-argument action that clears the current focus through the given FocusManager.
 */
package com.tallera.secure67.screens.newMessage

import androidx.compose.ui.focus.FocusManager

private class FocusManagerClearFocus(
    private val focusManager: FocusManager
) : () -> Unit {
    override fun invoke() {
        focusManager.clearFocus()
    }
}
