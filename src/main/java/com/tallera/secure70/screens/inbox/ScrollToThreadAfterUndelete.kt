/*
 * Turns the undelete-complete callback into a function object that scrolls the list to the
 * restored thread.
 */
package com.tallera.secure70.screens.inbox

import androidx.compose.foundation.lazy.LazyListState
import com.tallera.secure70.networking.resultClasses.MessageThread
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ScrollToThreadAfterUndelete(
    private val coroutineScope: CoroutineScope,
    private val lazyListState: LazyListState,
    private val index: Int,
    private val thread: MessageThread,
) : () -> Unit {
    override fun invoke() {
        // This launches a coroutine, so invoke returns at once while the delayed visibility check
        // runs in the given scope.
        coroutineScope.launch {
            scrollToThreadIfHidden(lazyListState, index, thread)
        }
    }
}
