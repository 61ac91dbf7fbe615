/*
 * Builds a ThreadViewModel from the release view model's account, repositories, login result and
 * callbacks, then shows the thread screen. The view model is kept in the composition's
 * ViewModelStoreOwner. Because of that, the factory only runs when the store holds no
 * ThreadViewModel yet. Nothing is drawn while the passcode state is true.
 */
package com.tallera.secure70.screens.thread

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel

import com.tallera.secure70.ReleaseViewModel
import com.tallera.secure70.networking.resultClasses.MessageThread

@Composable
fun ThreadRoot(
    releaseViewModel: ReleaseViewModel,
    thread: MessageThread
) {
    val authDetails = releaseViewModel.account
    val repoHolder = releaseViewModel.repoHolder
    val repo = repoHolder.threadsRepo
    // remember keeps the same repo across recompositions instead of looking it up again.
    val recipientsRepo = remember {
        releaseViewModel.repoHolder.accessContactsRepo()
    }

    // The factory is rebuilt on every recomposition, but it is only used when the store has to
    // create a new instance.
    val factory = ThreadViewModel.factory(
        authDetails,
        thread,
        repo,
        recipientsRepo,
        repoHolder.contactImageRepo,
        repoHolder.attachmentRepo,
        releaseViewModel.actions::navigateToForwardMessage,
        releaseViewModel.loginResult,
        releaseViewModel.setIntentTimestamp,
    )

    val owner = LocalViewModelStoreOwner.current
    // Without an owner there is nowhere to keep the view model, so this throws
    // IllegalStateException instead of continuing.
    checkNotNull(owner) {
        "No ViewModelStoreOwner was provided via LocalViewModelStoreOwner"
    }

    // A null key means the store keys the instance by class alone.
    val viewModel: ThreadViewModel = viewModel(
        factory = factory,
        viewModelStoreOwner = owner,
        key = null,
        extras = if (owner is HasDefaultViewModelProviderFactory) owner.defaultViewModelCreationExtras else CreationExtras.Empty,
    )

    // When passcodeState is true, this composable emits nothing, although the view model above is
    // still created or fetched.
    if (!(releaseViewModel.actions.passcodeState.value)) {
        ThreadScreen(
            releaseViewModel.setIntentTimestamp,
            viewModel,
            releaseViewModel.actions::navigateToInbox
        )
    }
}
