/*
 * Lays out the inbox thread list inside a pull-to-refresh box and supplies the progress row shown
 * while more threads load. InboxContent keeps the coroutine scope and list state. It passes them,
 * with the view model's acknowledged ids and loading flag, to InboxListContent, which builds the
 * LazyColumn items. Both the refresh gesture and the indicator read inboxViewModel.isRefreshing,
 * so they stay in step.
 */
package com.tallera.secure70.screens.inbox

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.tallera.common.composables.SnackbarState
import com.tallera.secure70.networking.resultClasses.MessageThread

/**
 * The thread list: pull to refresh reloads from the newest thread, and scrolling near the end of a
 * page of 50 loads the next one (InboxListContent).
 */
@Composable
fun InboxContent(
    paddingValues: PaddingValues,
    inboxViewModel: InboxViewModel,
    threads: ArrayList<MessageThread>,
    selectedIds: SnapshotStateList<Int>,
    snackbarState: SnackbarState
) {
    // The scope and list state are remembered so they survive recomposition and can be handed to
    // InboxListContent.
    val coroutineScope = rememberCoroutineScope()
    val lazyListState = rememberLazyListState()
    // A pull calls updateRepoThreads with 0. Because refreshing follows isRefreshing, the spinner
    // stays until the view model clears that flag.
    val pullRefreshState = rememberPullRefreshState(
        refreshing = inboxViewModel.isRefreshing.value,
        onRefresh = { inboxViewModel.updateRepoThreads(0) }
    )
    // pullRefresh on the Box picks up the drag gesture from the list inside it.
    Box(
        Modifier
            .padding(paddingValues)
            .fillMaxSize()
            .pullRefresh(pullRefreshState)
    ) {
        LazyColumn(
            Modifier.fillMaxSize(),
            state = lazyListState,
            content = InboxListContent(
                threads,
                inboxViewModel,
                selectedIds,
                inboxViewModel.acknowledgedThreadIds,
                snackbarState,
                coroutineScope,
                lazyListState,
                inboxViewModel.loadingMoreThreads
            )
        )
        // Drawn after the list in the Box, so it sits on top of the threads at the top center.
        PullRefreshIndicator(
            inboxViewModel.isRefreshing.value,
            pullRefreshState,
            Modifier.align(Alignment.TopCenter)
        )
    }
}

/**
 * The row under the threads while the next page loads.
 */
@Composable
fun loadingMoreIndicator() {
    // wrapContentWidth centers the spinner at its own size within the full-width row.
    CircularProgressIndicator(
        Modifier
            .fillMaxWidth()
            .padding(8.dp)
            .wrapContentWidth(Alignment.CenterHorizontally)
    )
}
