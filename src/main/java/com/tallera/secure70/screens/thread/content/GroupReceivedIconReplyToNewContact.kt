/*
 * Wraps the reply action as a no-argument function object that passes the message's takenContact
 * to the view model's replyToNewContact.
 */
package com.tallera.secure70.screens.thread.content

import com.tallera.secure70.networking.resultClasses.ThreadMessage
import com.tallera.secure70.screens.thread.ThreadViewModel

class GroupReceivedIconReplyToNewContact(
    private val threadViewModel: ThreadViewModel,
    private val message: ThreadMessage
) : () -> Unit {
    override fun invoke() {
        threadViewModel.replyToNewContact(message.takenContact)
    }
}
