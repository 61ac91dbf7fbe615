/*
 * Builds the new-message screen. It collects repositories from the release view model's repo
 * holder, gets a NewThreadViewModel through a factory, seeds a reply recipient and a name once,
 * then renders NewMessageScreen with the forwarding and shared-attachment inputs.
 */
package com.tallera.secure68.screens.newMessage

import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.viewmodel.compose.viewModel
import com.tallera.secure68.ReleaseViewModel
import com.tallera.secure68.models.Circle
import com.tallera.secure68.networking.responseClasses.Attachment

@Composable
fun NewMessageRoot(
    releaseViewModel: ReleaseViewModel,
    sharedAttachmentUri: Uri? = null,
    setSharedAttachmentUri: (Uri?) -> Unit = {},
    selectedContactIds: SnapshotStateList<Int>? = null,
    forwardMessage: String? = null,
    forwardAttachments: List<Attachment>? = null,
    replyToContactId: Int? = null,
    name: String? = null,
    sortedCircles: List<Circle>? = null,
) {
    val loginResult = releaseViewModel.loginResult
    // remember keeps the same contacts repo across recompositions, while the other repos are read
    // again on each recomposition.
    val repo = remember { releaseViewModel.repoHolder.accessContactsRepo() }
    val contactImageRepo = releaseViewModel.repoHolder.contactImageRepo
    val threadsRepo = releaseViewModel.repoHolder.threadsRepo
    val attachmentThumbnailRepo = releaseViewModel.repoHolder.attachmentThumbnailRepo
    // When no list is passed, a fresh empty list is made on every recomposition, but only the one
    // given to the factory on first creation reaches the view model.
    val contactIds = selectedContactIds ?: SnapshotStateList<Int>()
    val attachmentRepo = releaseViewModel.repoHolder.attachmentRepo
    val factory = NewThreadViewModelFactory(
        loginResult,
        repo,
        contactImageRepo,
        threadsRepo,
        contactIds,
        releaseViewModel.actions::navigateToThreadPopupToInbox,
        attachmentThumbnailRepo,
        attachmentRepo
    )
    // viewModel returns any existing instance in the current ViewModelStoreOwner, so the factory
    // and its arguments only matter the first time.
    val model = viewModel<NewThreadViewModel>(
        factory = factory
    )
    // LaunchedEffect(Unit) runs each time this composable enters composition. If the view model
    // outlives a return to this screen, the reply contact and the name are added again.
    LaunchedEffect(Unit) {
        if (replyToContactId != null) model.selectedContactIds.add(replyToContactId)
        if (name != null) model.names.add(name)
    }
    // When sortedCircles is null, model.getSortedCircles() is called again on every recomposition.
    NewMessageScreen(
        releaseViewModel.setIntentTimestamp,
        newThreadViewModel = model,
        sortedCircles = sortedCircles ?: model.getSortedCircles(),
        forwardMessage = forwardMessage,
        forwardAttachments = forwardAttachments,
        sharedAttachmentUri = sharedAttachmentUri,
        setSharedAttachmentUri = setSharedAttachmentUri,
        showContactDetails = releaseViewModel.actions::navigateToContactDetailsDialog,
    )
}
