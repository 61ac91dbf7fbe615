/*
 * Builds the inbox view model from the release view model's account, repositories and navigation
 * actions, then hands it to InboxScreen along with the login state and the caller's callbacks. The
 * forward-message lambda adapts the view model's two-argument callback to the three-argument
 * action by always passing null as the last argument.
 */
package com.tallera.secure68.screens.inbox

import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import com.tallera.secure68.ReleaseViewModel

@Composable
fun InboxRoot(
    releaseViewModel: ReleaseViewModel,
    openDrawer: () -> Unit,
    initialThreadId: Int?,
    openNotificationDialog: () -> Unit
) {
    // viewModel returns the instance already held by the current ViewModelStoreOwner when one
    // exists, so the factory arguments only take effect when the view model is first created.
    val viewModel: InboxViewModel = viewModel(factory = InboxViewModelFactory(
        account = releaseViewModel.account,
        threadsRepo = releaseViewModel.repoHolder.threadsRepo,
        contactImageRepo = releaseViewModel.repoHolder.contactImageRepo,
        navigateToThread = releaseViewModel.actions::navigateToThreadFromInbox,
        navigateToForwardMessage = { prefillText, attachments ->
            releaseViewModel.actions.navigateToForwardMessage(prefillText, attachments, null)
        }
    ))

    InboxScreen(
        inboxViewModel = viewModel,
        openDrawer = openDrawer,
        loginResult = releaseViewModel.loginResult,
        navigateToNewMessage = releaseViewModel.actions::navigateToNewMessage,
        openNotificationDialog = openNotificationDialog,
        initialThreadId = initialThreadId,
    )
}
