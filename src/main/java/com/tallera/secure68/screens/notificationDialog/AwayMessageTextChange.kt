/*
 * Callback invoked with edited away-message text. It always writes the text into messageState and
 * may also push the current away message back through setSelectedMessage.
 */
package com.tallera.secure68.screens.notificationDialog

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.tallera.secure68.networking.responseClasses.AwayMessage

internal class AwayMessageTextChange(
    private val selectedMessage: AwayMessage,
    private val setSelectedMessage: (AwayMessage) -> Unit,
    private val awayMessage: State<AwayMessage>,
    private val messageState: MutableState<String>
) : (String) -> Unit {

    override fun invoke(_message: String) {
        // selectedMessage is fixed when this object is built, so the check uses the message
        // captured then, not a later selection.
        if (selectedMessage == awayMessage.value) {
            messageState.value = _message
            setSelectedMessage(awayMessage.value)
        } else {
            messageState.value = _message
        }
    }
}
