/*
 * Builds the new-message screen from the release view model's repositories and navigation actions.
 * A NewThreadViewModel is created through its factory, seeded with preselected recipients and
 * optional sender parameters. Once, on first composition, any contact, role and name from the
 * navigation params are added to it. Circles, forwarded content and shared-attachment state then
 * go to NewMessageScreen together with that view model.
 */
package com.tallera.secure70.screens.newMessage

import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.viewModel
import com.tallera.secure70.ReleaseViewModel
import com.tallera.secure70.models.Circle
import com.tallera.secure70.models.ForwardMsmAttachmentData
import com.tallera.secure70.models.SelectedRecipientsList
import com.tallera.secure70.screens.MainScreens
import com.google.gson.Gson
import kotlinx.coroutines.InternalCoroutinesApi

@OptIn(InternalCoroutinesApi::class)
@Composable
fun NewMessageRoot(
    releaseViewModel: ReleaseViewModel,
    sharedAttachmentUri:Uri? = null,
    setSharedAttachmentUri:(Uri?)->Unit = {},
    selectedContactIds: SelectedRecipientsList? = null,
    forwardAttachments: List<ForwardMsmAttachmentData>? = null,
    sortedCircles: List<Circle>? = null,
    newMessageParams:MainScreens.NewMessageParams? = null,
) {
    val loginResult = releaseViewModel.loginResult
    // remember keeps one contacts repository across recompositions, while the other repositories
    // are read from repoHolder on each pass.
    val recipientsRepo = remember { releaseViewModel.repoHolder.accessContactsRepo() }
    val contactImageRepo = releaseViewModel.repoHolder.contactImageRepo
    val minThreadsRepo = releaseViewModel.repoHolder.threadsRepo
    // Without a preselection an empty SelectedRecipientsList is used, so the factory never
    // receives null.
    val selectedRecipientsList = (selectedContactIds ?: SelectedRecipientsList())
    val navigateToInbox = releaseViewModel.actions::navigateToThreadPopupToInbox
    val attachmentRepo = releaseViewModel.repoHolder.attachmentRepo
    val sendFromContact = newMessageParams?.sendFromContact
    // This is a JSON array string that the factory call parses into Ints, for example "[3,7]"
    // becomes [3, 7]. Null stays null, and malformed JSON makes Gson throw.
    val listNeededPermission = newMessageParams?.sendFromRoleIds
    // viewModel() runs the factory only when no instance exists for this owner yet, so later
    // recompositions reuse the first view model and ignore changed arguments.
    val newThreadViewModel: NewThreadViewModel =
        viewModel(
            factory = NewThreadViewModel.factory(
                loginResult = loginResult,
                recipientsRepo = recipientsRepo,
                contactImageRepo = contactImageRepo,
                threadsRepo = minThreadsRepo,
                selectedContactIds = selectedRecipientsList,
                navigateToThread = navigateToInbox,
                attachmentRepo = attachmentRepo,
                sendFromContact = sendFromContact,
                sendFromRoleIds = listNeededPermission?.let { Gson().fromJson(it, Array<Int>::class.java).toList() }
            )
        )

    // Keyed on Unit, this runs once per entry into composition and adds each of contactId, roleId
    // and name only when it is non-null.
    LaunchedEffect(Unit) {
        newMessageParams?.apply {
            contactId?.let {contactId ->
                newThreadViewModel.selectedRecipients.addContactId(contactId)
            }
            roleId?.let{roleId ->
                newThreadViewModel.selectedRecipients.addRoleId(roleId)
            }
            name?.let {name ->
                newThreadViewModel.names.add(name)
            }
        }
    }
    val setIntentTimestamp = releaseViewModel.setIntentTimestamp
    // A caller-supplied sortedCircles list takes precedence; otherwise getSortedCircles() is
    // called on every recomposition.
    NewMessageScreen(
        setIntentTimestamp = setIntentTimestamp,
        newThreadViewModel = newThreadViewModel,
        sortedCircles = sortedCircles ?: newThreadViewModel.getSortedCircles(),
        forwardMessage = newMessageParams?.forwardMessage,
        forwardAttachments = forwardAttachments,
        sharedAttachmentUri = sharedAttachmentUri,
        setSharedAttachmentUri = setSharedAttachmentUri,
        showContactDetails = releaseViewModel.actions::navigateToContactDetailsDialog
    )
}
