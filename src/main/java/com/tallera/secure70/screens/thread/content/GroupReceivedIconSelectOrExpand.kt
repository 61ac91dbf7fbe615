/*
 * Handles a tap on a received group message icon. While any message is selected, the tap toggles
 * this message's selection; otherwise it opens the reply popup.
 */
package com.tallera.secure70.screens.thread.content

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

import com.tallera.secure70.networking.resultClasses.ThreadMessage
import com.tallera.secure70.screens.thread.ThreadViewModel

class GroupReceivedIconSelectOrExpand(
    private val threadViewModel: ThreadViewModel,
    private val message: ThreadMessage,
    private val replyPopupExpanded: MutableState<Boolean>
): (Offset) -> Unit {
    override fun invoke(it: Offset) {
        // A non-empty selectedMessages means selection mode is active. The tap Offset is never
        // read.
        if(threadViewModel.selectedMessages.size > 0)
            threadViewModel.toggleSelectMessage(message)
        else
            replyPopupExpanded.value = true
    }
}
