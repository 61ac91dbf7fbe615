/*
 * Action that first opens the bottom sheet, then clears the current focus through the
 * FocusManager.
 */
package com.tallera.secure67.screens.newMessage

import androidx.compose.ui.focus.FocusManager

private class FocusClearAndOpenSheet(
    private val openBottomSheet: () -> Unit,
    private val focusManager: FocusManager
) : () -> Unit {
    override fun invoke() {
        openBottomSheet()
        focusManager.clearFocus()
    }
}
