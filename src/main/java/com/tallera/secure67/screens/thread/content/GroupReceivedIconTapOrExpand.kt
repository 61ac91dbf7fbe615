/*
 * Tap handler for a received group message icon. While any message is selected, a tap toggles this
 * message's selection. Otherwise it opens the reply popup by setting the shared expanded state to
 * true. The tap offset is ignored.
 */
package com.tallera.secure67.screens.thread.content

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

import com.tallera.secure67.networking.responseClasses.MsmMessage
import com.tallera.secure67.screens.thread.ThreadViewModel

class GroupReceivedIconTapOrExpand(
    private val threadViewModel: ThreadViewModel,
    private val message: MsmMessage,
    private val replyPopupExpanded: MutableState<Boolean>
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        if (threadViewModel.selectedMessages.isNotEmpty()) {
            threadViewModel.toggleSelectMessage(message)
        } else {
            replyPopupExpanded.value = true
        }
    }
}
