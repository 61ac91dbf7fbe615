/*
 * Composable entry point for composing a new message: it pulls the account and repositories from
 * releaseViewModel, obtains a NewThreadViewModel through its factory, seeds the recipient and name
 * for a reply, and hands forward, shared-attachment and circle data on to NewMessageScreen.
 */
package com.tallera.secure67.screens.newMessage

import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.viewmodel.compose.viewModel
import com.tallera.secure67.ReleaseViewModel
import com.tallera.secure67.models.Circle
import com.tallera.secure67.networking.responseClasses.Attachment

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
    sortedCircles: List<Circle>? = null
) {
    val account = releaseViewModel.loginResult
    // remember keeps accessContactsRepo from being called again on each recomposition.
    val repo = remember {
        releaseViewModel.repoHolder.accessContactsRepo()
    }
    val contactImageRepo = releaseViewModel.repoHolder.contactImageRepo
    val threadsRepo = releaseViewModel.repoHolder.threadsRepo
    val attachmentThumbnailRepo = releaseViewModel.repoHolder.attachmentThumbnailRepo
    // When no list is passed, a new empty list is made on every recomposition, but the factory
    // only runs when the ViewModel is first created, so the first list is the one kept.
    val innerSelectedContactIds = selectedContactIds ?: SnapshotStateList()
    val attachmentRepo = releaseViewModel.repoHolder.attachmentRepo
    val viewModel = viewModel<NewThreadViewModel>(
        factory = NewThreadViewModelFactory(
            account,
            repo,
            contactImageRepo,
            threadsRepo,
            innerSelectedContactIds,
            releaseViewModel.actions::navigateToThreadPopupToInbox,
            attachmentThumbnailRepo,
            attachmentRepo,
        )
    )

    // Keyed on Unit, this runs once when entering composition, so the reply contact and name are
    // added once rather than on every recomposition.
    LaunchedEffect(Unit) {
        if(replyToContactId != null) {
            viewModel.selectedContactIds.add(replyToContactId)
        }
        if(name != null) {
            viewModel.names.add(name)
        }
    }

    val setIntentTimestamp = releaseViewModel.setIntentTimestamp

    // Without supplied circles, getSortedCircles is called again on each recomposition.
    val innerSortedCircles = sortedCircles ?: viewModel.getSortedCircles()

    NewMessageScreen(
        setIntentTimestamp,
        viewModel,
        innerSortedCircles,
        forwardMessage,
        forwardAttachments,
        sharedAttachmentUri,
        setSharedAttachmentUri,
        releaseViewModel.actions::navigateToContactDetailsDialog
    )
}
