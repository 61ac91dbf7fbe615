/*
 * Tap callback that either toggles selection or opens the reply popup, depending on whether any
 * message is currently selected.
 */
package com.tallera.secure68.screens.thread.content

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import com.tallera.secure68.networking.responseClasses.ThreadMessage
import com.tallera.secure68.screens.thread.ThreadViewModel

internal class ToggleSelectOrOpenReply(
    private val threadViewModel: ThreadViewModel,
    private val message: ThreadMessage,
    private val replyPopupExpanded: MutableState<Boolean>,
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        // While a selection exists, a tap adds or removes this message, and otherwise it sets the
        // shared popup state to expanded.
        if (threadViewModel.selectedMessages.size > 0) {
            threadViewModel.toggleSelectMessage(message)
        } else {
            replyPopupExpanded.value = true
        }
    }
}
