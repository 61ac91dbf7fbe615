/*
 * Sends the captured message text through the controller, adding a role id only when the current
 * sender is a role.
 */
package com.tallera.secure70.screens.thread.content

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue

import com.tallera.secure70.controllers.ComposeMessageController
import com.tallera.secure70.models.SendMessageFrom

internal class SendMessageAction(
    private val controller: ComposeMessageController,
    private val messageTextFieldValue: TextFieldValue,
    private val currentSender: MutableState<SendMessageFrom>,
    private val setMessageTextFieldValue: (TextFieldValue) -> Unit,
    private val onSendMessageComplete: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        // Only a role sender carries a role id; any other sender sends without one.
        val roleId = (currentSender.value as? SendMessageFrom.Role)?.roleId
        // The field is cleared and completion reported only inside this callback, so both wait
        // until the controller calls it.
        controller.sendMessage(messageTextFieldValue.text, roleId) {
            setMessageTextFieldValue(TextFieldValue())
            onSendMessageComplete()
        }
    }
}
