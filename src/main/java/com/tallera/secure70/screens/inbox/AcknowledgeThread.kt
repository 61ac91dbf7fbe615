/*
 * Runs when an inbox row is composed. It reports the row's index to the view model, asks the view
 * model for its next page, and then records the thread id as acknowledged.
 */
package com.tallera.secure70.screens.inbox

import androidx.compose.runtime.snapshots.SnapshotStateList
import com.tallera.secure70.networking.resultClasses.MessageThread

class AcknowledgeThread(
    private val inboxViewModel: InboxViewModel,
    private val index: Int,
    private val acknowledgedThreadIds: SnapshotStateList<Int>,
    private val thread: MessageThread,
) : () -> Unit {
    override fun invoke() {
        inboxViewModel.onChangeScrollPosition(index)
        inboxViewModel.nextPage()

        // The check stores each id only once, even though this action runs again on every
        // recomposition of the row.
        if (!acknowledgedThreadIds.contains(thread.threadId)) {
            acknowledgedThreadIds.add(thread.threadId)
        }
    }
}
