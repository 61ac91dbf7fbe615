/*
 * Shows the inbox threads in a lazy list wrapped in pull to refresh. A spinner row is added while
 * the next page loads, and a top indicator shows while refreshing. Each row that is composed
 * reports its index to the view model and asks it for the next page, so paging is driven by which
 * rows get composed. Deleting a thread from a row raises a snackbar whose action undeletes that
 * thread.
 */
package com.tallera.secure67.screens.inbox

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.tallera.common.composables.SnackbarState
import com.tallera.common.composables.SnackbarValues
import com.tallera.secure67.networking.responseClasses.MsmThread

/**
 * The thread list: pull to refresh reloads from the newest thread, and scrolling near the end of a
 * page of 50 loads the next one.
 */
@Composable
fun InboxContent(
    padding: PaddingValues,
    inboxViewModel: InboxViewModel,
    threads: ArrayList<MsmThread>,
    selectedThreadIds: SnapshotStateList<Int>,
    snackbarState: SnackbarState
) {
    // The view model starts isRefreshing as true, so the indicator shows until the first fetch
    // ends.
    val pullRefreshState = rememberPullRefreshState(
        refreshing = inboxViewModel.isRefreshing.value,
        onRefresh = { inboxViewModel.updateRepoThreads(0) }
    )
    Box(
        Modifier
            .padding(padding)
            .fillMaxSize()
            .pullRefresh(pullRefreshState)
    ) {
        // ThreadsRepo may grow the list it already emitted in place, so the rows are built from a
        // copy taken at each composition.
        val rows = threads.toList()
        LazyColumn(Modifier.fillMaxSize()) {
            // Rows are keyed by thread id, so they keep their state when threads are inserted or
            // removed. Two threads with the same id would make LazyColumn throw.
            itemsIndexed(items = rows, key = { _, thread -> thread.threadId }) { index, thread ->
                inboxViewModel.onChangeScrollPosition(index)
                // With 50 per page, composing row index 49 on page 1 gives 49 + 1 >= 50. The page
                // moves to 2, and threads after the last thread's id are fetched. The call does
                // nothing while a load is running.
                inboxViewModel.nextPage()
                ThreadRow(thread, inboxViewModel, selectedThreadIds) {
                    // The undo callback passes an empty completion. The snackbar restores only
                    // this row's thread.
                    snackbarState.setSnackbarValues(
                        SnackbarValues("Thread deleted", "Undelete thread") {
                            inboxViewModel.undeleteThreads(listOf(thread)) {}
                        }
                    )
                }
            }
            // This extra item exists only while a further page is loading.
            if (inboxViewModel.loadingMoreThreads.value) {
                item {
                    CircularProgressIndicator(
                        Modifier
                            .fillMaxWidth()
                            .padding(8.dp)
                            .wrapContentWidth(Alignment.CenterHorizontally)
                    )
                }
            }
        }
        // The indicator is drawn after the list, so it sits on top of the rows.
        PullRefreshIndicator(
            inboxViewModel.isRefreshing.value,
            pullRefreshState,
            Modifier.align(Alignment.TopCenter)
        )
    }
}
