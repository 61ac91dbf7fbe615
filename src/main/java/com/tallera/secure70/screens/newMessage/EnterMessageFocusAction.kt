/*
 * A keyboard-action callback that moves focus to enterMessageFocusRequester and ignores the
 * KeyboardActionScope it receives.
 */
package com.tallera.secure70.screens.newMessage

import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.ui.focus.FocusRequester

import com.tallera.common.utils.safeRequestFocus

private class EnterMessageFocusAction(
    private val enterMessageFocusRequester: FocusRequester,
) : (KeyboardActionScope) -> Unit {
    override fun invoke(scope: KeyboardActionScope) {
        // Focus goes through the common safeRequestFocus helper rather than a direct requestFocus
        // call.
        enterMessageFocusRequester.safeRequestFocus()
    }
}
