/*
 * Wraps a FocusManager so that invoking it clears the current focus.
 */
package com.tallera.secure68.screens.newMessage

import androidx.compose.ui.focus.FocusManager

private class FocusManagerClearFocusReference(
    private val receiver: FocusManager
) : () -> Unit {
    override fun invoke() {
        receiver.clearFocus()
    }
}
