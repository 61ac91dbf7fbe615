/*
 * Renders the inbox as a Scaffold whose top bar, floating button and content share one thread
 * list, selection collection, snackbar and dialog state. Threads and the login result are
 * collected as Compose state, so their updates recompose the screen. Thread loading is requested
 * once on first composition.
 */
package com.tallera.secure67.screens.inbox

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
import com.tallera.common.models.MsmDialogState
import com.tallera.secure67.networking.responseClasses.LoginResult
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
    val loginResultState by loginResult.collectAsState()

    // The same collection object goes to the FAB, the content and the back handler, so a clear
    // here is seen by all of them.
    val selectedThreadIds = inboxViewModel.selectedThreadIds

    val scope = rememberCoroutineScope()
    // The remembered snackbar keeps one instance across recompositions and runs on a scope that is
    // cancelled when the screen leaves composition.
    val snackbarState = remember { SnackbarState(coroutineScope = scope) }
    val dialogState = remember { MsmDialogState() }

    // Back press clears the current thread selection
    val onBack: () -> Unit = remember(selectedThreadIds) {
        {
            if (selectedThreadIds.size > 0) {
                selectedThreadIds.clear()
            }
        }
    }

    // Enabled only while something is selected, so with an empty selection the back press passes
    // on to other handlers.
    BackHandler(enabled = selectedThreadIds.size > 0, onBack = onBack)

    // Keyed on Unit, so it runs once on entering composition and not on each recomposition.
    LaunchedEffect(Unit) {
        inboxViewModel.updateRepoThreads(0, initialThreadId)
    }

    // Called on every composition so that dialogs opened through dialogState, such as from the
    // FAB, appear.
    dialogState.DialogDisplay()

    // Binding the scaffold to snackbarState's host lets snackbars shown by the children appear in
    // this Scaffold.
    Scaffold(
        scaffoldState = rememberScaffoldState(snackbarHostState = snackbarState.snackbarHostState),
        topBar = {
            InboxTopBar(
                openDrawer = openDrawer,
                openNotificationDialog = openNotificationDialog,
                disableNotifications = loginResultState.data.value.disableNotifications,
                systemName = inboxViewModel.account.systemName
            )
        },
        floatingActionButton = {
            InboxFab(
                selectedThreadIds = selectedThreadIds,
                dialogState = dialogState,
                threads = threads,
                snackbarState = snackbarState,
                navigateToNewMessage = navigateToNewMessage,
                inboxViewModel = inboxViewModel
            )
        },
        content = { padding ->
            InboxContent(
                padding = padding,
                inboxViewModel = inboxViewModel,
                threads = threads,
                selectedThreadIds = selectedThreadIds,
                snackbarState = snackbarState
            )
        }
    )
}
