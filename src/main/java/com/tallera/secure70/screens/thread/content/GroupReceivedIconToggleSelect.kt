/*
 * Toggles this message's selection in the view model on every tap, whether or not selection mode
 * is active, and ignores the tap position.
 */
package com.tallera.secure70.screens.thread.content

import androidx.compose.ui.geometry.Offset

import com.tallera.secure70.networking.resultClasses.ThreadMessage
import com.tallera.secure70.screens.thread.ThreadViewModel

class GroupReceivedIconToggleSelect(
    private val threadViewModel: ThreadViewModel,
    private val message: ThreadMessage
): (Offset) -> Unit {
    override fun invoke(it: Offset) {
        threadViewModel.toggleSelectMessage(message)
    }
}
