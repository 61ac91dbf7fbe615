package com.tallera.secure70.screens.notificationDialog

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.tallera.secure70.networking.resultClasses.AwayMessage

private class MessageChangeHandler(
    private val selectedMessage: AwayMessage,
    private val setSelectedMessage: (AwayMessage) -> Unit,
    private val awayMessage: State<AwayMessage>,
    private val message: MutableState<String>
) : (String) -> Unit {

    override fun invoke(newMessage: String) {
        // selectedMessage is fixed when the handler is built, so this compares against that
        // earlier selection.
        if (selectedMessage == awayMessage.value) {
            message.value = newMessage

            // The custom message is the selected one, so pass its current value on to the selection.
            setSelectedMessage(awayMessage.value)
        } else {
            // Otherwise only the text changes and the selection is left alone.
            message.value = newMessage
        }
    }
}
