/*
 * Backs the screen for composing a new message thread. It holds the recipients, both as contact
 * ids and as free-text names, along with the attachment list, the priority and the dialog state,
 * and reads its limits and quick phrases from the login result. Forwarded attachments go through
 * tryAddAttachmentToList; photos and videos load a thumbnail before they are added. sendMessage
 * checks the recipients, then calls forwardMessage or newMessage depending on whether any
 * forwarded attachments are present. On success the callback registers the thread and navigates to
 * it, either at once or after a dialog that names unreachable recipients.
 */
package com.tallera.secure67.screens.newMessage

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
import com.tallera.secure67.models.Circle
import com.tallera.secure67.models.ForwardMsmAttachment
import com.tallera.secure67.models.MsmAttachment
import com.tallera.secure67.models.NewMsmAttachment
import com.tallera.secure67.networking.responseClasses.Attachment
import com.tallera.secure67.networking.responseClasses.LoginResult
import com.tallera.secure67.networking.responseClasses.NewThreadResult
import com.tallera.secure67.networking.responseClasses.QuickPhrase
import com.tallera.secure67.networking.utils.MsmCallback
import com.tallera.secure67.networking.utils.messageErrorHandler
import com.tallera.secure67.repositories.AttachmentRepo
import com.tallera.secure67.repositories.AttachmentThumbnailRepo
import com.tallera.secure67.repositories.ContactImageRepo
import com.tallera.secure67.repositories.ContactsRepo
import com.tallera.secure67.repositories.ThreadsRepo
import com.tallera.secure67.screens.thread.content.SendMessageViewModelParent
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class NewThreadViewModel(
    val loginResult: MutableStateFlow<LoginResult>,
    private val contactsRepo: ContactsRepo,
    internal val contactImageRepo: ContactImageRepo,
    internal val threadsRepo: ThreadsRepo,
    val selectedContactIds: SnapshotStateList<Int>,
    internal val navigateToThread: (threadId: Int) -> Unit,
    internal val attachmentThumbnailRepo: AttachmentThumbnailRepo,
    private val attachmentRepo: AttachmentRepo
): ViewModel(), SendMessageViewModelParent {
    override var attachmentsList: SnapshotStateList<MsmAttachment> = mutableStateListOf()

    /**
     * Read once when the view model is built, so a later emission of loginResult does not change
     * this value, quickPhrases, attachmentsEnabled or maxContactsPerThread.
     */
    override var attachmentMaxMb: Int = loginResult.value.data.configuration.attachmentSize

    override val newMessagePriority: MutableState<Priority> = mutableStateOf(Priority.Normal)

    override val quickPhrases: List<QuickPhrase> = loginResult.value.data.quickPhrases

    override val attachmentsEnabled: Boolean = loginResult.value.data.configuration.attachments

    override val canReplyMessage: Boolean = true

    override val dialogState: MsmDialogState = MsmDialogState()

    /**
     * Free-text recipient names, sent next to the contact ids; a non-empty list here is enough on
     * its own to pass the empty-recipient check in sendMessage.
     */
    val names: SnapshotStateList<String> = mutableStateListOf()

    val userContactId: Int = loginResult.value.data.value.contactId

    val maxContactsPerThread = loginResult.value.data.configuration.maxContactsPerThread

    val contactsList = contactsRepo.contactsList
    val contactsLoading = contactsRepo.loading

    val isRefreshing: MutableState<Boolean> = mutableStateOf(false)

    /**
     * Launches the repo lookup on Dispatchers.IO, and the caller's setImage is passed to the repo
     * as onImage to receive the result.
     */
    val setImage = { hasPicture: Boolean, contactId: Int, pictureVersion: Int, setImage: (Bitmap?) -> Unit ->
        viewModelScope.launch(Dispatchers.IO) {
            contactImageRepo.setImage(
                hasPicture = hasPicture,
                contactId = contactId,
                pictureVersion = pictureVersion,
                onImage = setImage
            )
        }
    }

    fun addForwardAttachments(forwardAttachments: List<Attachment>, setSnackbar: (String) -> Unit) {
        viewModelScope.launch {
            forwardAttachments.forEach { attachment ->
                val mimeType = getMimeType(attachment.name)
                // A null mime type gives false through the == true comparison, so an unknown
                // extension falls back to the fileType check.
                val fileTypeImage = mimeType?.startsWith("image") == true
                val fileTypeVideo = mimeType?.startsWith("video") == true
                // Photos and videos get a thumbnail loaded before they are added
                if (attachment.fileType == FileTypes.VIDEO || attachment.fileType == FileTypes.PHOTO || fileTypeImage || fileTypeVideo) {
                    // The attachment is added only from inside the thumbnail callback, with the
                    // bitmap it delivers; non-media attachments in the else branch are added at
                    // once with a null bitmap.
                    attachmentThumbnailRepo.setImage(attachment.attachId) { bitmap ->
                        addForwardAttachment(
                            ForwardMsmAttachment(
                                attachment.attachId,
                                attachment.fileSize.toLong(),
                                attachment.fileType,
                                bitmap,
                                attachment.name
                            ), setSnackbar
                        )
                    }
                } else {
                    addForwardAttachment(
                        ForwardMsmAttachment(
                            attachment.attachId,
                            attachment.fileSize.toLong(),
                            attachment.fileType,
                            null,
                            attachment.name
                        ), setSnackbar
                    )
                }
            }
        }
    }

    fun setThumbnailImage(attachId: Int, setThumbnail: (Bitmap?) -> Unit) {
        viewModelScope.launch {
            attachmentThumbnailRepo.setImage(attachmentId = attachId, setThumbnail = setThumbnail)
        }
    }

    /**
     * Goes through the shared tryAddAttachmentToList, which is handed setSnackbar as the callback
     * for attachments that are too large.
     */
    internal fun addForwardAttachment(attachment: ForwardMsmAttachment, setSnackbar: (String) -> Unit) {
        tryAddAttachmentToList(msmAttachment = attachment, showAttachmentsTooLargeSnackbar = setSnackbar)
    }

    fun sendMessage(
        message: String,
        threadType: ThreadTypes,
        subject: String,
        onComplete: () -> Unit,
    ) {
        // Recipients are empty only when both lists are empty; for example, one typed name and no
        // ids is allowed through.
        if (selectedContactIds.isEmpty() && names.isEmpty()) {
            dialogState.setDialog(
                title = "ERROR",
                text = "Cannot send message with no contacts selected.",
                null,
                rightButton = DialogButton(
                    text = "Ok",
                    onClick = { dialogState.dismiss() }
                )
            )
        } else if (loginResult.value.data.configuration.maxContactsPerThread > 0
            && (selectedContactIds.size > loginResult.value.data.configuration.maxContactsPerThread)) {
            dialogState.setDialog(
                title = "Maximum number of contacts per thread reached.",
                text = "Your Administrator has a maximum of ${loginResult.value.data.configuration.maxContactsPerThread} contact per thread. Please remove contacts before delivering.",
                null,
                rightButton = DialogButton(
                    text = "Ok",
                    onClick = { dialogState.dismiss() }
                )
            )
        } else {
            // Only ids that also appear in the loaded contactsList are sent. For example, if ids 3
            // and 9 are selected but only 3 is loaded, contacts is [3].
            val contacts = contactsList.value.filter { selectedContactIds.contains(it.contactId) }.map { it.contactId }
            val priority = newMessagePriority.value
            val newAttachments = attachmentsList.filterIsInstance<NewMsmAttachment>()
            // Forwarded attachments are sent by server id only, while new attachments are passed
            // whole.
            val forwardAttachments = attachmentsList.filterIsInstance<ForwardMsmAttachment>().map { it.attachmentId }
            // A single forwarded attachment is enough to route the whole message, including any
            // new files, through forwardMessage.
            if (forwardAttachments.isNotEmpty()) {
                threadsRepo.forwardMessage(
                    threadType, subject, message, contacts, names, priority, newAttachments, forwardAttachments,
                    onMessageSent(onComplete), messageErrorHandler(dialogState)
                )
            } else {
                threadsRepo.newMessage(
                    threadType, subject, message, contacts, names, priority, newAttachments,
                    onMessageSent(onComplete), messageErrorHandler(dialogState)
                )
            }
        }
    }

    private fun onMessageSent(onComplete: () -> Unit): MsmCallback.Success<NewThreadResult> {
        return object : MsmCallback.Success<NewThreadResult> {
            override fun onSuccess(threadResult: NewThreadResult) {
                // onComplete runs before the result is inspected, so it fires even when the
                // unavailable-recipient dialog follows.
                onComplete()
                val contactsNotNotified = threadResult.data.notificationResult.contactsNotNotified.map { it.name }
                val contactsWithoutDevices = threadResult.data.notificationResult.contactsWithoutDevices.map { it.name }
                // Not-notified and device-less contacts are mapped to names, and contactsNotFound
                // is appended as it is. For example, "Ann" not notified and "Bob" not found give
                // "Ann, Bob".
                val allContacts = contactsNotNotified + contactsWithoutDevices + threadResult.data.notificationResult.contactsNotFound
                // The new thread is stored in the repo before either navigation path runs.
                threadsRepo.addThread(threadResult.data.value)
                if (allContacts.isNotEmpty()) {
                    dialogState.setDialog(
                        title = "Attention",
                        text = "Your message was sent, but " +
                                "the following recipients are unavailable or do not have a device: " +
                                allContacts.joinToString(),
                        null,
                        rightButton = DialogButton(
                            text = "Ok",
                            onClick = { navigateToThread(threadResult.data.value.threadId) }
                        )
                    )
                } else {
                    navigateToThread(threadResult.data.value.threadId)
                }
            }
        }
    }

    fun setFile(attachmentId: Int, fileName: String, setFileState: (File?) -> Unit) {
        viewModelScope.launch {
            attachmentRepo.setFile(attachmentId = attachmentId, fileName = fileName, setFileState = setFileState)
        }
    }

    fun refreshContacts() {
        // Set before the request starts and cleared only in the refresh completion callback.
        isRefreshing.value = true
        contactsRepo.refreshContacts { isRefreshing.value = false }
    }

    /**
     * Marked composable because it calls sortedCircles, so it can only be used from composition.
     */
    @Composable
    fun getSortedCircles(): List<Circle> {
        return contactsRepo.sortedCircles()
    }

    /**
     * Each id toggles between selected and unselected, so the list never holds the same id twice
     * through this method.
     */
    fun toggleContactIdSelected(contactId: Int) {
        if (selectedContactIds.contains(contactId)) {
            selectedContactIds.remove(contactId)
        } else {
            selectedContactIds.add(contactId)
        }
    }

    fun toggleContactNameSelected(name: String) {
        if (names.contains(name)) {
            names.remove(name)
        } else {
            names.add(name)
        }
    }

    /**
     * Clears only the contact ids; free-text names in names are kept.
     */
    fun removeAllSelected() {
        selectedContactIds.clear()
    }
}
