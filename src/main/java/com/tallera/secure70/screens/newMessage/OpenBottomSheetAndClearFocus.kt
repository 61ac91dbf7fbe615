/*
 * Combines two steps in one no-argument callback: it opens the bottom sheet and then clears focus.
 */
package com.tallera.secure70.screens.newMessage

import androidx.compose.ui.focus.FocusManager

private class OpenBottomSheetAndClearFocus(
    private val openBottomSheet: () -> Unit,
    private val focusManager: FocusManager,
) : () -> Unit {
    override fun invoke() {
        // The sheet callback runs before clearFocus, so focus is cleared after the sheet is
        // opened.
        openBottomSheet()
        focusManager.clearFocus()
    }
}
