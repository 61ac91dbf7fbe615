/*
 * Tap handler that clears focus from whatever currently holds it, ignoring where the tap landed.
 */
package com.tallera.secure67.screens.notificationDialog

import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.geometry.Offset

internal class ClearFocusOnTap(private val focusManager: FocusManager) : (Offset) -> Unit {
    override fun invoke(it: Offset) {
        focusManager.clearFocus()
    }
}
