/*
 * Adapts the view model's user-roles text into a function from a thread to its label.
 */
package com.tallera.secure70.screens.inbox

import com.tallera.secure70.networking.resultClasses.MessageThread

internal class ThreadRolesLabel(
    private val viewModel: InboxViewModel,
) : (MessageThread) -> String {
    override fun invoke(thread: MessageThread) = viewModel.getUserRolesInList(thread)
}
