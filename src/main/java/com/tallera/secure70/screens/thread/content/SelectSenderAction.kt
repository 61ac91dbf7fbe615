/*
 * A callback for picking a sender in the send-as dropdown: it sets that sender on the controller,
 * then closes the dropdown.
 */
package com.tallera.secure70.screens.thread.content

import androidx.compose.runtime.MutableState

import com.tallera.secure70.controllers.ComposeMessageController
import com.tallera.secure70.models.SendMessageFrom

class SelectSenderAction(
    private val controller: ComposeMessageController,
    private val sendFrom: SendMessageFrom,
    private val sendAsDropdownExpanded: MutableState<Boolean>,
): () -> Unit {
    override fun invoke() {
        controller.setCurrentSender(sendFrom)
        // Closing after the sender is set means one tap both selects and dismisses.
        sendAsDropdownExpanded.value = false
    }
}
