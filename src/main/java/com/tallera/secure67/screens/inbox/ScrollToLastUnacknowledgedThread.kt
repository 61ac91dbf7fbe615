package com.tallera.secure67.screens.inbox

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.State

import com.tallera.secure67.networking.responseClasses.MsmThread

private suspend fun scrollToLastUnacknowledgedThread(
    listState: LazyListState,
    unacknowledgedThreads: State<List<IndexedValue<MsmThread>>>
) {
    // The index points into the full thread list; last() throws when no thread is unacknowledged.
    val indexOfLastUnacknowledgedThread = unacknowledgedThreads.value.last().index
    listState.animateScrollToItem(indexOfLastUnacknowledgedThread)
}
