/*
 * Opens the bottom sheet, then clears focus so that any focused field lets go of it.
 */
package com.tallera.secure68.screens.newMessage

import androidx.compose.ui.focus.FocusManager

internal class NewMessageHeaderOpenSheet(
    private val openBottomSheet: () -> Unit,
    private val focusManager: FocusManager
) : () -> Unit {
    override fun invoke() {
        openBottomSheet()
        focusManager.clearFocus()
    }
}
