/*
 * Wraps a FocusManager as a no-argument callback that clears focus when invoked.
 */
package com.tallera.secure70.screens.newMessage

import androidx.compose.ui.focus.FocusManager

private class ClearFocusAction(
    private val receiver: FocusManager,
) : () -> Unit {
    override fun invoke() = receiver.clearFocus()
}
