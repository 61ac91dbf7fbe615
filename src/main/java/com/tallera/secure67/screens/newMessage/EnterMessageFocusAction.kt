/*
 * Keyboard action handler that asks the given FocusRequester for focus through safeRequestFocus;
 * the KeyboardActionScope argument is never used.
 */
package com.tallera.secure67.screens.newMessage

import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.ui.focus.FocusRequester

import com.tallera.common.utils.safeRequestFocus

private class EnterMessageFocusAction(
    private val focusRequester: FocusRequester
) : (KeyboardActionScope) -> Unit {
    override fun invoke(scope: KeyboardActionScope) {
        focusRequester.safeRequestFocus()
    }
}
