/*
 * Click callback that asks the thread view model to reply to a new contact, using the bound
 * message's takenContactId.
 */
package com.tallera.secure67.screens.thread.content

import com.tallera.secure67.networking.responseClasses.MsmMessage
import com.tallera.secure67.screens.thread.ThreadViewModel

class GroupReceivedIconReplyToNewContact(
    private val threadViewModel: ThreadViewModel,
    private val message: MsmMessage
) : () -> Unit {
    override fun invoke() {
        threadViewModel.replyToNewContact(message.takenContactId)
    }
}
