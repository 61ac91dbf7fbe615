/*
 * Draws the inbox inside a Scaffold, with a top bar, a floating button and the thread list. The
 * top bar, the button and the list all share one selection set and one snackbar state. Threads and
 * the login result are collected as Compose state, so new values recompose the screen. The thread
 * load starts once, when the screen first enters composition.
 */
package com.tallera.secure70.screens.inbox

import androidx.activity.compose.BackHandler
import androidx.compose.material.Scaffold
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import com.tallera.common.composables.SnackbarState
import com.tallera.secure70.networking.resultClasses.LoginResult
import kotlinx.coroutines.flow.MutableStateFlow

@Composable
fun InboxScreen(
    inboxViewModel: InboxViewModel,
    openDrawer: () -> Unit,
    loginResult: MutableStateFlow<LoginResult>,
    navigateToNewMessage: () -> Unit,
    openNotificationDialog: () -> Unit,
    initialThreadId: Int?
) {
    val threads by inboxViewModel.threads.collectAsState()
    val loginResultState = loginResult.collectAsState()
    val selected = inboxViewModel.selectedThreadIds
    // This scope is tied to the composition, so anything SnackbarState launches is cancelled when
    // the screen leaves.
    val coroutineScope = rememberCoroutineScope()
    val snackbarState = remember { SnackbarState(coroutineScope) }

    // Back clears the current thread selection
    val onBack = remember(selected) {
        { if (selected.isNotEmpty()) selected.clear() }
    }
    // The handler only takes back presses while some thread is selected; with an empty selection,
    // back goes to outer handlers or the system.
    BackHandler(enabled = selected.isNotEmpty(), onBack = onBack)

    // A Unit key makes this run once on first composition and not on recomposition, so the initial
    // thread id is applied a single time.
    LaunchedEffect(Unit) {
        inboxViewModel.updateRepoThreads(0, initialThreadId)
    }

    inboxViewModel.dialogState.DialogDisplay()

    // The snackbar host comes from snackbarState, so snackbars raised through it by the button or
    // the list show in this Scaffold.
    val scaffoldState = rememberScaffoldState(snackbarHostState = snackbarState.snackbarHostState)
    Scaffold(
        scaffoldState = scaffoldState,
        topBar = {
            InboxTopBar(
                openDrawer = openDrawer,
                openNotificationDialog = openNotificationDialog,
                disableNotifications = loginResultState.value.value.disableNotifications,
                systemName = inboxViewModel.account.systemName
            )
        },
        floatingActionButton = {
            InboxFab(
                selectedThreadIds = selected,
                threads = threads,
                snackbarState = snackbarState,
                navigateToNewMessage = navigateToNewMessage,
                inboxViewModel = inboxViewModel
            )
        }
    ) { paddingValues ->
        InboxContent(
            paddingValues = paddingValues,
            inboxViewModel = inboxViewModel,
            threads = threads,
            selectedIds = selected,
            snackbarState = snackbarState
        )
    }
}
