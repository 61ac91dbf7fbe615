/*
 * Builds the screen for one message thread by taking the account, repositories and callbacks from
 * the shared ReleaseViewModel and its repoHolder, passing them to ThreadViewModelFactory, and
 * getting a ThreadViewModel through Compose's viewModel(). The view model is requested before the
 * passcode check, so it exists even while the screen is hidden.
 */
package com.tallera.secure68.screens.thread

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.viewModel

import com.tallera.secure68.ReleaseViewModel
import com.tallera.secure68.networking.responseClasses.MsmThread
import com.tallera.secure68.repositories.AttachmentRepo
import com.tallera.secure68.repositories.AttachmentThumbnailRepo
import com.tallera.secure68.repositories.ContactImageRepo

@Composable
fun ThreadRoot(
    releaseViewModel: ReleaseViewModel,
    thread: MsmThread
) {
    val account = releaseViewModel.account
    val threadsRepo = releaseViewModel.repoHolder.threadsRepo
    // remember keeps the result of accessContactsRepo() across recompositions, so it is called
    // once each time ThreadRoot enters composition, while the other repos are read again on every
    // recomposition.
    val contactsRepo = remember { releaseViewModel.repoHolder.accessContactsRepo() }
    val contactImageRepo: ContactImageRepo = releaseViewModel.repoHolder.contactImageRepo
    val attachmentRepo: AttachmentRepo = releaseViewModel.repoHolder.attachmentRepo
    val attachmentThumbnailRepo: AttachmentThumbnailRepo = releaseViewModel.repoHolder.attachmentThumbnailRepo
    val navigateToForwardMessage = releaseViewModel.actions::navigateToForwardMessage
    val loginResult = releaseViewModel.loginResult
    val setIntentTimestamp = releaseViewModel.setIntentTimestamp

    val factory = ThreadViewModelFactory(
        account,
        thread,
        threadsRepo,
        contactsRepo,
        contactImageRepo,
        attachmentRepo,
        attachmentThumbnailRepo,
        navigateToForwardMessage,
        loginResult,
        setIntentTimestamp
    )
    // The factory is used only when the current ViewModelStoreOwner has no ThreadViewModel yet.
    // Otherwise the stored instance is returned and this factory, with its thread, is ignored.
    val viewModel: ThreadViewModel = viewModel(factory = factory)
    // ThreadScreen is left out whenever passcodeState holds true.
    if (!releaseViewModel.actions.passcodeState.value) {
        ThreadScreen(
            setIntentTimestamp = releaseViewModel.setIntentTimestamp,
            threadViewModel = viewModel,
            goToInbox = releaseViewModel.actions::navigateToInbox
        )
    }
}
