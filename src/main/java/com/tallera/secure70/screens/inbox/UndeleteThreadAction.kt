/*
 * Restores a deleted thread through the view model and passes along a callback that brings the
 * restored thread back into view.
 */
package com.tallera.secure70.screens.inbox

import androidx.compose.foundation.lazy.LazyListState
import com.tallera.secure70.networking.resultClasses.MessageThread
import kotlinx.coroutines.CoroutineScope

class UndeleteThreadAction(
    private val inboxViewModel: InboxViewModel,
    private val thread: MessageThread,
    private val coroutineScope: CoroutineScope,
    private val lazyListState: LazyListState,
    private val index: Int,
) : () -> Unit {
    override fun invoke() {
        // The scroll callback is handed to undeleteThreads and not run here, so any scrolling
        // depends on when the view model invokes it.
        inboxViewModel.undeleteThreads(
            listOf(thread),
            ScrollToThreadAfterUndelete(
                coroutineScope = coroutineScope,
                lazyListState = lazyListState,
                index = index,
                thread = thread,
            ),
        )
    }
}
