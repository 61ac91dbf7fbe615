/*
 * Adapts the view model's recipients text into a function from a thread to its label.
 */
package com.tallera.secure70.screens.inbox

import com.tallera.secure70.networking.resultClasses.MessageThread

internal class ThreadRecipientsLabel(
    private val viewModel: InboxViewModel,
) : (MessageThread) -> String {
    override fun invoke(thread: MessageThread) = viewModel.getRecipientsList(thread)
}
