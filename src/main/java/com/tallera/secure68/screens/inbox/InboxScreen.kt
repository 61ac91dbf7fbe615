/*
 * Renders the inbox as a Scaffold with a top bar, a floating action button and the thread list,
 * collecting the thread and login flows as Compose state. The view model's selectedThreadIds
 * instance is passed to both the FAB and the content, and the back handler reads and clears that
 * same instance. When the screen enters composition it asks the view model to load threads from id
 * 0, optionally opening initialThreadId.
 */
package com.tallera.secure68.screens.inbox

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material.Scaffold
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import com.tallera.common.composables.SnackbarState
import com.tallera.common.models.MsmDialogState
import com.tallera.secure68.networking.responseClasses.LoginResult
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
    val threads = inboxViewModel.threads.collectAsState()

    val loginResultState = loginResult.collectAsState()

    // isNotEmpty() on this collection is evaluated during composition, so the BackHandler's
    // enabled flag only changes when this function recomposes.
    val selectedThreadIds = inboxViewModel.selectedThreadIds

    val coroutineScope = rememberCoroutineScope()
    // remember keeps a single SnackbarState across recompositions, and its scope is cancelled when
    // InboxScreen leaves composition.
    val snackbarState = remember { SnackbarState(coroutineScope) }
    // This one dialog state is drawn by DialogDisplay below and is also handed to the FAB as its
    // select-all dialog.
    val dialog = remember { MsmDialogState() }

    // Rebuilt only when the selectedThreadIds instance changes. BackHandler is enabled only while
    // threads are selected, so back presses with an empty selection go on to the previous screen.
    val backCallback = remember(selectedThreadIds) {
        {
            if (selectedThreadIds.isNotEmpty()) {
                selectedThreadIds.clear()
            }
        }
    }
    BackHandler(enabled = selectedThreadIds.isNotEmpty(), onBack = backCallback)

    // Keyed on Unit, so the load runs once each time the screen enters composition; a later change
    // to initialThreadId does not trigger it again.
    LaunchedEffect(Unit) {
        inboxViewModel.updateRepoThreads(startingThreadId = 0, navigateToThreadId = initialThreadId)
    }

    dialog.DialogDisplay()

    Scaffold(
        scaffoldState = rememberScaffoldState(snackbarHostState = snackbarState.snackbarHostState),
        topBar = { InboxTopBar(openDrawer, openNotificationDialog, loginResultState.value.data.value.disableNotifications, inboxViewModel.account.systemName) },
        floatingActionButton = {
            InboxFab(
                selectedThreadIds = selectedThreadIds,
                selectAllDialog = dialog,
                threads = threads.value,
                snackbarState = snackbarState,
                navigateToNewMessage = navigateToNewMessage,
                inboxViewModel = inboxViewModel
            )
        },
        content = { paddingValues: PaddingValues ->
            InboxContent(
                paddingValues,
                inboxViewModel,
                threads.value,
                selectedThreadIds,
                snackbarState
            )
        }
    )
}
