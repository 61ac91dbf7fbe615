/*
 * Backs the screen for starting a new message thread. It holds the recipients, which are contact
 * ids plus free-typed names, along with the attachment list, the priority and the dialog state,
 * and it copies quick phrases and attachment settings from the login result when it is created.
 * Forwarded attachments come in through addForwardAttachments, which may load a thumbnail first
 * and then hands each item to tryAddAttachmentToList. sendMessage checks the recipients, splits
 * the attachments by kind and calls forwardMessage or newMessage on the threads repo. Its success
 * callback stores the new thread and navigates to it, sometimes after a dialog that lists
 * recipients who could not be reached.
 */
package com.tallera.secure68.screens.newMessage

import android.graphics.Bitmap
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.tallera.common.enums.FileTypes
import com.tallera.common.enums.Priority
import com.tallera.common.enums.ThreadTypes
import com.tallera.common.models.DialogButton
import com.tallera.common.models.MsmDialogState
import com.tallera.common.utils.getMimeType
import com.tallera.secure68.models.Circle
import com.tallera.secure68.models.ForwardMsmAttachment
import com.tallera.secure68.models.MsmAttachment
import com.tallera.secure68.models.NewMsmAttachment
import com.tallera.secure68.networking.responseClasses.Attachment
import com.tallera.secure68.networking.responseClasses.LoginResult
import com.tallera.secure68.networking.responseClasses.MsmContact
import com.tallera.secure68.networking.responseClasses.NewThreadResult
import com.tallera.secure68.networking.responseClasses.QuickPhrase
import com.tallera.secure68.networking.utils.MsmCallback
import com.tallera.secure68.networking.utils.messageErrorHandler
import com.tallera.secure68.repositories.AttachmentRepo
import com.tallera.secure68.repositories.AttachmentThumbnailRepo
import com.tallera.secure68.repositories.ContactImageRepo
import com.tallera.secure68.repositories.ContactsRepo
import com.tallera.secure68.repositories.ThreadsRepo
import com.tallera.secure68.screens.thread.content.SendMessageViewModelParent
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/**
 * selectedContactIds and navigateToThread come from the caller. The toggles and removeAllSelected
 * change that same list object, so the caller sees every change.
 */
class NewThreadViewModel(
    val loginResult: MutableStateFlow<LoginResult>,
    private val contactsRepo: ContactsRepo, private val contactImageRepo: ContactImageRepo,
    private val threadsRepo: ThreadsRepo, val selectedContactIds: SnapshotStateList<Int>,
    private val navigateToThread: (Int) -> Unit, private val attachmentThumbnailRepo: AttachmentThumbnailRepo,
    private val attachmentRepo: AttachmentRepo
) : ViewModel(), SendMessageViewModelParent {

    override val newMessagePriority: MutableState<Priority> = mutableStateOf(Priority.Normal)
    /**
     * These values are read from loginResult.value once, at construction, so later emissions of
     * loginResult do not change them.
     */
    override val quickPhrases: List<QuickPhrase> = loginResult.value.data.quickPhrases
    override val attachmentsEnabled: Boolean =
        loginResult.value.data.configuration.attachments
    override var attachmentMaxMb: Int =
        loginResult.value.data.configuration.attachmentSize
    override val galleryAccessEnabled: Boolean =
        loginResult.value.data.configuration.allowContactAccessGallery
    override val canReplyMessage: Boolean = true
    override var attachmentsList: SnapshotStateList<MsmAttachment> = mutableStateListOf()
    override val dialogState = MsmDialogState()

    val names = mutableStateListOf<String>()
    val userContactId = loginResult.value.data.value.contactId
    /**
     * This is a snapshot taken at construction. sendMessage instead reads the limit again from the
     * current login result each time it runs.
     */
    val maxContactsPerThread =
        loginResult.value.data.configuration.maxContactsPerThread

    val contactsList: MutableStateFlow<ArrayList<MsmContact>> = contactsRepo.contactsList
    val contactsLoading = contactsRepo.loading

    val isRefreshing = mutableStateOf(false)

    /**
     * Each call starts its own coroutine on the IO dispatcher inside viewModelScope. Pending loads
     * are cancelled when the view model is cleared.
     */
    val setImage = { hasPicture: Boolean, contactId: Int, pictureVersion: Int, setImage: (Bitmap?) -> Unit ->
        viewModelScope.launch(Dispatchers.IO) {
            contactImageRepo.setImage(hasPicture, contactId, pictureVersion, setImage)
        }
    }

    /**
     * The membership check keeps the list free of duplicates, as long as ids are only added here.
     * For an Int list, remove(contactId) removes the element, not the item at that index.
     */
    fun toggleContactIdSelected(contactId: Int) {
        if (selectedContactIds.contains(contactId)) {
            selectedContactIds.remove(contactId)
        } else {
            selectedContactIds.add(contactId)
        }
    }

    /**
     * Typed names count as recipients in their own right; sendMessage accepts names even when no
     * contact id is selected.
     */
    fun toggleContactNameSelected(name: String) {
        if (names.contains(name)) names.remove(name)
        else names.add(name)
    }

    fun removeAllSelected() = selectedContactIds.clear()

    /**
     * An item counts as media if its file type is PHOTO or VIDEO, or if its name maps to an image
     * or video MIME type. For example, "clip.mp4" counts through its MIME type whatever its
     * fileType says. Media items are added only when the thumbnail callback runs, and the bitmap
     * it passes may be null. Other files are added at once with no thumbnail.
     */
    fun addForwardAttachments(forwardAttachments: List<Attachment>, setSnackbar: (String) -> Unit) {
        viewModelScope.launch {
            forwardAttachments.forEach {
                val mimeType = getMimeType(it.name)
                // Photos and videos get a thumbnail loaded before being added
                if (it.fileType == FileTypes.VIDEO || it.fileType == FileTypes.PHOTO ||
                    (mimeType?.startsWith("image") == true) || (mimeType?.startsWith("video") == true)
                )
                    attachmentThumbnailRepo.setImage(it.attachId) { bitmap ->
                        addForwardAttachment(
                            ForwardMsmAttachment(
                                attachmentId = it.attachId,
                                fileSize = it.fileSize.toLong(),
                                fileType = it.fileType,
                                thumbnail = bitmap,
                                name = it.name
                            ), setSnackbar
                        )
                    } else addForwardAttachment(
                    ForwardMsmAttachment(
                        attachmentId = it.attachId,
                        fileSize = it.fileSize.toLong(),
                        fileType = it.fileType,
                        thumbnail = null,
                        name = it.name
                    ), setSnackbar
                )
            }
        }
    }

    /**
     * Loads the thumbnail for an attachment already known by id and gives the bitmap back through
     * the callback. It runs in viewModelScope on its default dispatcher, not on IO.
     */
    fun setThumbnailImage(attachId: Int, setThumbnail: (Bitmap?) -> Unit) {
        viewModelScope.launch {
            attachmentThumbnailRepo.setImage(attachId, setThumbnail)
        }
    }

    /**
     * setSnackbar is passed along unchanged, so anything tryAddAttachmentToList reports goes to
     * the caller's snackbar.
     */
    private fun addForwardAttachment(
        attachment: ForwardMsmAttachment,
        setSnackbar: (String) -> Unit
    ) {
        tryAddAttachmentToList(attachment, setSnackbar)
    }

    fun sendMessage(
        message: String, threadType: ThreadTypes, subject: String,
        onComplete: () -> Unit
    ) {
        // The message is blocked only when both ids and names are empty; a single typed name is
        // enough.
        if (selectedContactIds.isEmpty() && names.isEmpty()) {
            dialogState.setDialog("ERROR", "Cannot send message with no contacts selected.",
                null, DialogButton("Ok") { dialogState.dismiss() })
        } else {
            // A limit of zero or less means there is no limit. Only the selected ids are counted,
            // not the names. For example, with a limit of 5, six ids show this dialog, while five
            // ids plus three names pass.
            if (loginResult.value.data.configuration.maxContactsPerThread > 0 &&
                selectedContactIds.size > loginResult.value.data.configuration.maxContactsPerThread
            ) {
                dialogState.setDialog("Maximum number of contacts per thread reached.",
                    "Your Administrator has a maximum of ${loginResult.value.data.configuration.maxContactsPerThread} contact per thread. Please remove contacts before delivering.",
                    null, DialogButton("Ok") { dialogState.dismiss() })
            } else {
                // Only selected ids that also appear in the currently loaded contacts list are
                // sent as recipients.
                val contacts = contactsList.value
                    .filter { selectedContactIds.contains(it.contactId) }
                val contactIds = contacts.map { it.contactId }
                // Attachments are split by subclass. An attachment that is neither a forward nor a
                // new one goes into neither list.
                val forwardAttachments = attachmentsList
                    .filterIsInstance<ForwardMsmAttachment>()
                val newAttachments = attachmentsList
                    .filterIsInstance<NewMsmAttachment>()

                // If there is at least one forwarded attachment, forwardMessage is used; it
                // carries the new attachments and the forwarded ids together. Otherwise newMessage
                // sends the new attachments alone.
                if (forwardAttachments.isNotEmpty()) {
                    threadsRepo.forwardMessage(
                        threadType, subject, message,
                        contactIds, names, newMessagePriority.value, newAttachments,
                        forwardAttachments.map { it.attachmentId },
                        onMessageSent(onComplete),
                        messageErrorHandler(dialogState)
                    )
                } else {
                    threadsRepo.newMessage(
                        threadType, subject, message,
                        contactIds, names, newMessagePriority.value, newAttachments,
                        onMessageSent(onComplete),
                        messageErrorHandler(dialogState)
                    )
                }
            }
        }
    }

    /**
     * A new success callback is built for each send. onComplete runs first, before the thread is
     * stored or any dialog or navigation happens.
     */
    private fun onMessageSent(onComplete: () -> Unit) =
        object : MsmCallback.Success<NewThreadResult> {
            override fun onSuccess(threadResult: NewThreadResult) {
                onComplete()
                // The list joins the names of contacts who were not notified, the names of
                // contacts without devices, and the contactsNotFound entries as they are.
                val failedToContactRecipients =
                    threadResult.data.notificationResult.contactsNotNotified
                        .map { it.name }
                        .plus(threadResult.data.notificationResult.contactsWithoutDevices.map { it.name })
                        .plus(threadResult.data.notificationResult.contactsNotFound)

                // The new thread is added to the threads repo before navigating to it by threadId.
                threadsRepo.addThread(threadResult.data.value)
                // If any recipient failed, navigation waits until the user taps Ok in the dialog.
                // Otherwise it happens right away.
                if (failedToContactRecipients.isNotEmpty())
                    dialogState.setDialog("Attention", "Your message was sent, but the following recipients are unavailable or do not have a device: " +
                            failedToContactRecipients.joinToString(), null,
                        DialogButton("Ok") { navigateToThread(threadResult.data.value.threadId) })
                else navigateToThread(threadResult.data.value.threadId)
            }
        }

    /**
     * Looks up the file for an attachment in a viewModelScope coroutine and returns it, possibly
     * null, through setFileState.
     */
    fun setFile(attachmentId: Int, fileName: String, setFileState: (File?) -> Unit) {
        viewModelScope.launch {
            attachmentRepo.setFile(attachmentId, fileName, setFileState)
        }
    }

    /**
     * isRefreshing stays true until contactsRepo runs the completion lambda.
     */
    fun refreshContacts() {
        isRefreshing.value = true
        contactsRepo.refreshContacts {
            isRefreshing.value = false
        }
    }

    @Composable
    fun getSortedCircles(): List<Circle> = contactsRepo.sortedCircles()
}
