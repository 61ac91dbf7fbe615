/*
 * Click handler that asks the thread view model to reply to a new contact, using the message's
 * taken contact id.
 */
package com.tallera.secure68.screens.thread.content

import com.tallera.secure68.networking.responseClasses.ThreadMessage
import com.tallera.secure68.screens.thread.ThreadViewModel

internal class ReplyToNewContact(private val threadViewModel: ThreadViewModel, private val message: ThreadMessage) :
    () -> Unit {
    override fun invoke(
    ) {
        threadViewModel.replyToNewContact(message.takenContactId)
    }
}
