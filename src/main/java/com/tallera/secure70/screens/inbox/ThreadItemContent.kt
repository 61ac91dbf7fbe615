/*
 * Draws one inbox row for the thread at the given index. After every successful composition of the
 * row, it runs AcknowledgeThread, so reaching a row both acknowledges its thread and asks the view
 * model for its next page. The row also gets a deletion callback that is bound to the same thread
 * and index.
 */
package com.tallera.secure70.screens.inbox

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.tallera.common.composables.SnackbarState
import com.tallera.secure70.networking.resultClasses.MessageThread
import kotlinx.coroutines.CoroutineScope

@Composable
fun ThreadItemContent(
    index: Int,
    items: List<MessageThread>,
    inboxViewModel: InboxViewModel,
    selectedThreadIds: SnapshotStateList<Int>,
    acknowledgedThreadIds: SnapshotStateList<Int>,
    snackbarState: SnackbarState,
    coroutineScope: CoroutineScope,
    lazyListState: LazyListState,
) {
    val thread = items[index]

    // SideEffect runs after each successful composition, not just the first, so AcknowledgeThread
    // repeats on recomposition and depends on its own contains check to avoid duplicate ids.
    SideEffect(
        AcknowledgeThread(
            inboxViewModel = inboxViewModel,
            index = index,
            acknowledgedThreadIds = acknowledgedThreadIds,
            thread = thread,
        ),
    )

    ThreadRow(
        thread = thread,
        inboxViewModel = inboxViewModel,
        selectedThreadIds = selectedThreadIds,
        showDeletedSnackbar =
            ShowDeletedSnackbar(
                snackbarState = snackbarState,
                inboxViewModel = inboxViewModel,
                thread = thread,
                coroutineScope = coroutineScope,
                lazyListState = lazyListState,
                index = index,
            ),
    )
}
