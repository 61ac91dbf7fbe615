/*
 * Builds the inbox screen's view model from the shared release view model and hands it to
 * InboxScreen. The factory receives the account, the threads and contact-image repositories, and
 * two navigation callbacks. The login result and new-message navigation go straight to the screen.
 */
package com.tallera.secure67.screens.inbox

import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import com.tallera.secure67.ReleaseViewModel

@Composable
fun InboxRoot(
    releaseViewModel: ReleaseViewModel,
    openDrawer: () -> Unit,
    initialThreadId: Int?,
    openNotificationDialog: () -> Unit
) {
    // viewModel() creates the instance only once per owner and returns the same one on
    // recomposition, so later changes to these factory arguments are not seen.
    val viewModel: InboxViewModel = viewModel(
        factory = InboxViewModelFactory(
            account = releaseViewModel.account,
            threadsRepo = releaseViewModel.repoHolder.threadsRepo,
            contactImageRepo = releaseViewModel.repoHolder.contactImageRepo,
            navigateToThread = releaseViewModel.actions::navigateToThreadFromInbox,
            navigateToForwardMessage = { id, attachments ->
                releaseViewModel.actions.navigateToForwardMessage(id, attachments, null)
            }
        )
    )

    InboxScreen(
        inboxViewModel = viewModel,
        openDrawer = openDrawer,
        loginResult = releaseViewModel.loginResult,
        navigateToNewMessage = releaseViewModel.actions::navigateToNewMessage,
        openNotificationDialog = openNotificationDialog,
        initialThreadId = initialThreadId
    )
}
