/*
 * Supplies the body of the inbox lazy list. It emits one row per thread, keyed by thread id and
 * drawn by ThreadItemContent, and can add a trailing loading row after the threads. Every row
 * receives the same view model, snapshot lists, snackbar state, scope and list state, so selection
 * and acknowledgement live outside the rows and are shared by all of them.
 */
package com.tallera.secure70.screens.inbox

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.tallera.common.composables.SnackbarState
import com.tallera.secure70.networking.resultClasses.MessageThread
import kotlinx.coroutines.CoroutineScope

class InboxListContent(
    private val threads: ArrayList<MessageThread>,
    private val inboxViewModel: InboxViewModel,
    private val selectedThreadIds: SnapshotStateList<Int>,
    private val acknowledgedThreadIds: SnapshotStateList<Int>,
    private val snackbarState: SnackbarState,
    private val coroutineScope: CoroutineScope,
    private val lazyListState: LazyListState,
    private val loadingMoreThreads: MutableState<Boolean>,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        lazyColumn.itemsIndexed(
            items = threads,
            key = ThreadIdKey,
            contentType = { _, _ -> null },
            itemContent = { index, _ ->
                ThreadItemContent(
                    index = index,
                    items = threads,
                    inboxViewModel = inboxViewModel,
                    selectedThreadIds = selectedThreadIds,
                    acknowledgedThreadIds = acknowledgedThreadIds,
                    snackbarState = snackbarState,
                    coroutineScope = coroutineScope,
                    lazyListState = lazyListState,
                )
            },
        )

        // The flag is read while the list content is built, so the loading indicator row is added
        // only when the flag is true at that time.
        if (loadingMoreThreads.value) {
            lazyColumn.item { loadingMoreIndicator() }
        }
    }
}
