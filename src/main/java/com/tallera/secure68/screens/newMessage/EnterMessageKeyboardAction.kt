/*
 * Keyboard action handler that moves focus to the message entry field by calling safeRequestFocus
 * on the focus requester it holds.
 */
package com.tallera.secure68.screens.newMessage

import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.ui.focus.FocusRequester

import com.tallera.common.utils.safeRequestFocus

private class EnterMessageKeyboardAction(
    private val enterMessageFocusRequester: FocusRequester
) : (KeyboardActionScope) -> Unit {
    override fun invoke(scope: KeyboardActionScope) {
        enterMessageFocusRequester.safeRequestFocus()
    }
}
