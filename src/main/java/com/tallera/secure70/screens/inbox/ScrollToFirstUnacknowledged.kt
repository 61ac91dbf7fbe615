/*
 * Animates the inbox list to the position of the first unacknowledged thread.
 */
package com.tallera.secure70.screens.inbox

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.State
import com.tallera.secure70.networking.resultClasses.MessageThread
import kotlin.collections.IndexedValue

suspend fun scrollToFirstUnacknowledged(
    lazyListState: LazyListState,
    unacknowledgedThreads: State<List<IndexedValue<MessageThread>>>,
) {
    // The list must not be empty, because index 0 of an empty list throws.
    val index = unacknowledgedThreads.value[0].index
    lazyListState.animateScrollToItem(index)
}
