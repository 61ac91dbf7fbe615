/*
 * Shows the message thread screen for one MsmThread, taking the account, repositories, navigation
 * callbacks and login state from the shared ReleaseViewModel. These go into
 * ThreadViewModelFactory. viewModel() uses the factory only when the current ViewModelStoreOwner
 * holds no ThreadViewModel yet, so later recompositions reuse the first instance. ThreadScreen is
 * then drawn only while the passcode state allows it.
 */
package com.tallera.secure67.screens.thread

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.viewModel

import com.tallera.secure67.ReleaseViewModel
import com.tallera.secure67.networking.responseClasses.MsmThread

@Composable
fun ThreadRoot(
    releaseViewModel: ReleaseViewModel,
    thread: MsmThread
) {
    val actions = releaseViewModel.actions
    val account = releaseViewModel.account
    val threadsRepo = releaseViewModel.repoHolder.threadsRepo
    // remember keeps the contacts repo from the first composition, so accessContactsRepo is not
    // called again on every recomposition.
    val contactsRepo = remember { releaseViewModel.repoHolder.accessContactsRepo() }
    val contactImageRepo = releaseViewModel.repoHolder.contactImageRepo
    val attachmentRepo = releaseViewModel.repoHolder.attachmentRepo
    val attachmentThumbnailRepo = releaseViewModel.repoHolder.attachmentThumbnailRepo
    val navigateToForwardMessage = actions::navigateToForwardMessage
    val loginResult = releaseViewModel.loginResult
    val setIntentTimeStamp = releaseViewModel.setIntentTimestamp
    val viewModel: ThreadViewModel = viewModel(
        factory = ThreadViewModelFactory(
            account = account,
            thread = thread,
            threadsRepo = threadsRepo,
            contactsRepo = contactsRepo,
            contactImageRepo = contactImageRepo,
            attachmentRepo = attachmentRepo,
            attachmentThumbnailRepo = attachmentThumbnailRepo,
            navigateToForwardMessage = navigateToForwardMessage,
            loginResult = loginResult,
            setIntentTimestamp = setIntentTimeStamp
        )
    )

    // The screen renders only when the passcode state is exactly false; any other value leaves
    // this composable empty.
    if (actions.passcodeState.value == false) {
        ThreadScreen(
            setIntentTimeStamp,
            viewModel,
            goToInbox = actions::navigateToInbox
        )
    }
}
