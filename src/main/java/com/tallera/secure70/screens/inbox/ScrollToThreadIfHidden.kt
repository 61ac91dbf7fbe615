/*
 * Scrolls to a thread only if it is still off screen half a second after being called.
 */
package com.tallera.secure70.screens.inbox

import androidx.compose.foundation.lazy.LazyListState
import com.tallera.secure70.networking.resultClasses.MessageThread

suspend fun scrollToThreadIfHidden(
    lazyListState: LazyListState,
    index: Int,
    thread: MessageThread,
) {
    // Wait briefly before checking which rows are visible
    kotlinx.coroutines.delay(500)
    // Visible items are matched by key, which works because ThreadIdKey makes each row's key its
    // thread id.
    val isThreadVisible = lazyListState.layoutInfo.visibleItemsInfo.any { 
        it.key == thread.threadId
    }

    if (!isThreadVisible) {
        lazyListState.animateScrollToItem(index)
    }
}
