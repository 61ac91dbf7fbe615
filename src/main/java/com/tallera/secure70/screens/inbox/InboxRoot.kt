/*
 * Builds the inbox from the shared ReleaseViewModel: it takes the account, the thread and contact
 * image repositories, the navigation actions and the login result, and uses them to make an
 * InboxViewModel. That view model and the login flow are then passed to InboxScreen.
 */
package com.tallera.secure70.screens.inbox

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.viewModel
import com.tallera.secure70.ReleaseViewModel

/**
 * Top level composable that the inbox screen is made from.
 */
@Composable
fun InboxRoot(
    releaseViewModel: ReleaseViewModel,
    openDrawer: () -> Unit,
    initialThreadId: Int?,
    openNotificationDialog: () -> Unit
) {
    val account = releaseViewModel.account
    val threadsRepo = releaseViewModel.repoHolder.threadsRepo
    val contactImageRepo = releaseViewModel.repoHolder.contactImageRepo

    // Wrapped in remember so accessContactsRepo runs only when this composable first enters
    // composition, not again on each recomposition.
    val recipientsRepo = remember { releaseViewModel.repoHolder.accessContactsRepo() }

    // viewModel only calls the factory when no InboxViewModel exists yet for the current owner, so
    // later changes to these arguments do not reach an existing instance.
    val inboxViewModel = viewModel<InboxViewModel>(
        factory = InboxViewModel.factory(
            account,
            threadsRepo,
            contactImageRepo,
            recipientsRepo,
            releaseViewModel.actions::navigateToThreadFromInbox,
            { text, attachments, sendFrom ->
                releaseViewModel.actions.navigateToForwardMessage(text, attachments, null, sendFrom)
            },
            releaseViewModel.loginResult
        )
    )

    InboxScreen(
        inboxViewModel = inboxViewModel,
        openDrawer = openDrawer,
        loginResult = releaseViewModel.loginResult,
        navigateToNewMessage = releaseViewModel.actions::navigateToNewMessage,
        openNotificationDialog = openNotificationDialog,
        initialThreadId = initialThreadId
    )
}
