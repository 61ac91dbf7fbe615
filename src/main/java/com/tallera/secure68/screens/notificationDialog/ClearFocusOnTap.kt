/*
 * Handles a tap by clearing focus from whatever holds it, ignoring where the tap landed.
 */
package com.tallera.secure68.screens.notificationDialog

import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.geometry.Offset

internal class ClearFocusOnTap(
    private val focusManager: FocusManager
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        focusManager.clearFocus()
    }
}
