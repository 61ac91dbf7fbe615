/*
 * Tap handler that ignores the tap offset and clears the current focus through the given focus
 * manager.
 */
package com.tallera.secure70.screens.notificationDialog

import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.geometry.Offset

private class ClearFocusOnTapLambda(
    private val focusManager: FocusManager
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        focusManager.clearFocus()
    }
}
