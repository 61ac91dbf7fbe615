/*
 * Turns each text edit into a stored message in the shared text state, and also hands the away
 * message to setSelectedMessage when it is the selected one.
 */
package com.tallera.secure67.screens.notificationDialog

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.tallera.secure67.networking.responseClasses.AwayMessage

private class AwayMessageSelection(
    val selectedMessage: AwayMessage,
    val setSelectedMessage: (AwayMessage) -> Unit,
    val awayMessage: State<AwayMessage>,
    val message: MutableState<String>,
) :
    (String) -> Unit {
    override fun invoke(newMessage: String) {
        // selectedMessage is fixed when the object is built, but awayMessage is read live; only
        // when they are equal is the current value passed to setSelectedMessage, after the text is
        // stored.
        if (selectedMessage == awayMessage.value) {
            message.value = newMessage
            setSelectedMessage(awayMessage.value)
        } else message.value = newMessage
    }
}
