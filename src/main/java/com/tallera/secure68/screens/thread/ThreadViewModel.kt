/*
 * Backs the screen for one message thread. It loads the newest page of messages through
 * ThreadsRepo callbacks and pages older ones in as the list scrolls. It merges in messages
 * announced by a local broadcast and handles selection, delete and undelete, complete, forward,
 * reply and opening attachments. `messages` and `selectedMessages` are Compose state lists shared
 * by every callback, and most actions end with getMessages, which replaces the whole list and
 * resets paging to page one. The broadcast receiver is registered while the object is being built
 * and is unregistered in onCleared. Attachment size, quick phrases and feature flags are read once
 * from loginResult at construction.
 */
package com.tallera.secure68.screens.thread

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.webkit.MimeTypeMap

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.tallera.common.MiSecureMessagesApplication
import com.tallera.common.composables.SnackbarValues
import com.tallera.common.composables.launchWithTimestamp
import com.tallera.common.constants.MESSAGE_DOWNLOAD_COUNT
import com.tallera.common.enums.Priority
import com.tallera.common.enums.ThreadTypes
import com.tallera.common.models.Account
import com.tallera.common.models.DialogButton
import com.tallera.common.models.MsmDialogState
import com.tallera.common.utils.deviceHasViewer
import com.tallera.common.utils.getFileProviderUri
import com.tallera.common.utils.getMimeType
import com.tallera.common.utils.grantUriPermission
import com.tallera.secure68.models.MsmAttachment
import com.tallera.secure68.models.NewMsmAttachment
import com.tallera.secure68.networking.responseClasses.Attachment
import com.tallera.secure68.networking.responseClasses.EmptyResult
import com.tallera.secure68.networking.responseClasses.GetMessageInfoResult
import com.tallera.secure68.networking.responseClasses.GetMessagesResult
import com.tallera.secure68.networking.responseClasses.LoginResult
import com.tallera.secure68.networking.responseClasses.MsmThread
import com.tallera.secure68.networking.responseClasses.PartialContactDetail
import com.tallera.secure68.networking.responseClasses.ReplyThreadResult
import com.tallera.secure68.networking.responseClasses.ThreadMessage
import com.tallera.secure68.networking.utils.MsmCallback
import com.tallera.secure68.networking.utils.messageErrorHandler
import com.tallera.secure68.repositories.AttachmentRepo
import com.tallera.secure68.repositories.AttachmentThumbnailRepo
import com.tallera.secure68.repositories.ContactImageRepo
import com.tallera.secure68.repositories.ContactsRepo
import com.tallera.secure68.repositories.ThreadsRepo
import com.tallera.secure68.screens.thread.content.SendMessageViewModelParent
import com.tallera.secure68.utils.getForwardMessage

import java.io.File
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/**
 * navigateToForwardMessage receives text and attachments that are already prepared, and
 * setIntentTimestamp is handed to launchWithTimestamp whenever a file viewer is opened.
 */
class ThreadViewModel(
    val account: Account,
    initialThread: MsmThread,
    private val threadsRepo: ThreadsRepo,
    private val contactsRepo: ContactsRepo,
    private val contactImageRepo: ContactImageRepo,
    private val attachmentRepo: AttachmentRepo,
    private val attachmentThumbnailRepo: AttachmentThumbnailRepo,
    private val navigateToForwardMessage: (message: String, attachments: List<Attachment>, replyToContactId: Int?) -> Unit,
    val loginResult: MutableStateFlow<LoginResult>,
    private val setIntentTimestamp: () -> Unit
): ViewModel(), SendMessageViewModelParent {

    /**
     * Held as state so that checkThreadPriority can swap in a copy with High priority and
     * observers recompose.
     */
    val thread = mutableStateOf(initialThread)
    var messages = mutableStateListOf<ThreadMessage>()
    var selectedMessages = mutableStateListOf<ThreadMessage>()
    /**
     * Runs as a field initializer, so registration happens during construction and the receiver
     * can already read `thread` and `account`. It is kept in a field so onCleared can unregister
     * this same instance.
     */
    private val newMessageReceiver = registerBroadcastReceiver()
    override var attachmentsList = mutableStateListOf<MsmAttachment>()
    /**
     * This and the following login-based values are read once, so later emissions of loginResult
     * are not reflected here.
     */
    override var attachmentMaxMb = loginResult.value.data.configuration.attachmentSize
    override val newMessagePriority = mutableStateOf(Priority.Normal)
    override val quickPhrases = loginResult.value.data.quickPhrases
    override val attachmentsEnabled = loginResult.value.data.configuration.attachments
    override val galleryAccessEnabled = loginResult.value.data.configuration.allowContactAccessGallery
    /**
     * Computed from the initial thread only, so replies are disabled for broadcast threads even if
     * `thread` is replaced later.
     */
    override val canReplyMessage: Boolean = this.thread.value.threadType != ThreadTypes.BROADCAST
    override val dialogState = MsmDialogState()

    /**
     * Counts how many pages of MESSAGE_DOWNLOAD_COUNT messages are loaded. It starts at 1 because
     * init loads the first page.
     */
    private val page = mutableStateOf(1)
    val loadingMoreMessages = mutableStateOf(false)

    init {
        getMessages()
    }

    fun refreshMessages(onComplete: () -> Unit) {
        getMessages(onComplete)
    }

    /**
     * startingMessageId 0 requests the newest messages, and a loading indicator is shown.
     */
    private fun getMessages(onComplete: () -> Unit = {}) {
        threadsRepo.getMessages(
            threadId = thread.value.threadId,
            startingMessageId = 0,
            messageCount = MESSAGE_DOWNLOAD_COUNT,
            showLoading = true,
            success = onMessagesSuccess(onComplete)
        )
    }

    /**
     * A successful load replaces the whole list and resets page to 1, so nextPage's scroll
     * threshold starts again from the first page.
     */
    private fun onMessagesSuccess(onComplete: () -> Unit) =
        object : MsmCallback.Success<GetMessagesResult> {
            override fun onSuccess(it: GetMessagesResult) {
                page.value = 1
                messages.clear()
                messages.addAll(it.data.value)
                checkThreadPriority()
                onComplete()
            }
        }

    /**
     * Fetches a fixed 20 messages rather than MESSAGE_DOWNLOAD_COUNT, and without a loading
     * indicator, because it only needs to catch the latest arrivals.
     */
    private fun getNewMessagesAfterNotification() {
        threadsRepo.getMessages(
            threadId = thread.value.threadId,
            startingMessageId = 0,
            messageCount = 20,
            showLoading = false,
            success = onNewMessageAfterNotificationSuccess()
        )
    }

    private fun onNewMessageAfterNotificationSuccess() =
        object : MsmCallback.Success<GetMessagesResult> {
            override fun onSuccess(it: GetMessagesResult) {
                val position = messages.size
                // Keeps only messages whose id is not already in the list. For example, if the
                // list holds ids 5, 6, 7 and the response has 6, 7, 8, only 8 is added.
                val newMessages = it.data.value.filter { newMessage ->
                    messages.all { existingMessage -> existingMessage.messageId != newMessage.messageId }
                }
                // Because position equals the current size, this appends to the end. The sort
                // below then puts arrivals that came out of order back into takenStamp order.
                messages.addAll(position, newMessages)
                if (messages.size > 1) messages.sortBy { message -> message.takenStamp }
                checkThreadPriority()
            }
        }

    private fun getMoreMessages(startingMessageId: Int, onComplete: () -> Unit) {
        threadsRepo.getMessages(
            threadId = thread.value.threadId,
            startingMessageId = startingMessageId,
            messageCount = MESSAGE_DOWNLOAD_COUNT,
            showLoading = false,
            success = onMoreMessagesSuccess(onComplete)
        )
    }

    /**
     * Older messages are inserted before the current first message. Unlike the other loads, there
     * is no duplicate filter or priority check here.
     */
    private fun onMoreMessagesSuccess(onComplete: () -> Unit) =
        object : MsmCallback.Success<GetMessagesResult> {
            override fun onSuccess(it: GetMessagesResult) {
                messages.addAll(0, it.data.value)
                onComplete()
        }
    }

    fun showDeleteDialog(goToInbox:() -> Unit, setSnackbar: (SnackbarValues) -> Unit) {
        dialogState.setDialog(
            title = "Delete Messages",
            text =
                if (selectedMessages.size == 1) "Are you sure want to delete this message?"
                else "Are you sure want to delete these messages?",
            leftButton = DialogButton(
                "Cancel",
                onClick = { dialogState.dismiss() }),
            rightButton = DialogButton(
                "OK",
                onClick = {
                    val selectedMessagesCopy = selectedMessages.map { it.messageId}
                    dialogState.dismiss()
                    deleteMessages {
                        // The ids are captured before deleteMessages clears the selection, so the
                        // snackbar's Undelete action can still restore exactly those messages.
                        setSnackbar(
                            SnackbarValues(
                            "Undelete messages",
                            "Undelete"
                        ) { undeleteMessages(selectedMessagesCopy) })
                        // Waits four seconds so the user can still undelete from the snackbar,
                        // then leaves for the inbox only if the thread is still empty.
                        viewModelScope.launch(Dispatchers.Main) {
                            delay(4000)
                            if (messages.isEmpty()) goToInbox()
                        }
                    }
                }
            )
        )
    }

    /**
     * A successful undelete reloads the first page so the restored messages reappear in place.
     */
    private fun undeleteMessages(messageIds: List<Int>) {
        threadsRepo.undeleteMessages(messageIds, object: MsmCallback.Success<EmptyResult> {
            override fun onSuccess(it: EmptyResult) {
                getMessages()
            }
        })
    }

    /**
     * The selection is cleared only in the success callback. If the call fails, the selected
     * messages stay selected.
     */
    private fun deleteMessages(onComplete: () -> Unit) {
        val messageIds = selectedMessages.map { it.messageId }
        threadsRepo.deleteMessages(
            messageIds,
            object : MsmCallback.Success<EmptyResult> {
                override fun onSuccess(it: EmptyResult) {
                    selectedMessages.clear()
                    getMessages {
                        // When the last message is deleted, the emptied thread is dropped from the
                        // cached thread list.
                        if (messages.isEmpty()) threadsRepo.threads.value.remove(thread.value)
                        onComplete()
                    }
                }
            }
        )
    }

    /**
     * Marks every selected message complete, then clears the selection and reloads the first page.
     */
    fun completeMessages() {
        val messageIds = selectedMessages.map { it.messageId }
        threadsRepo.markAsComplete(
            messageIds,
            object : MsmCallback.Success<EmptyResult> {
                override fun onSuccess(it: EmptyResult) {
                    selectedMessages.clear()
                    getMessages()
                }
            }
        )
    }

    /**
     * Works as a toggle. If every message is already selected it clears the selection, otherwise
     * it selects all. With an empty list, containsAll is true, so it just clears.
     */
    fun selectAll() {
        if (selectedMessages.containsAll(messages)) selectedMessages.clear()
        else {
            selectedMessages.clear()
            selectedMessages.addAll(messages)
        }
    }

    fun toggleSelectMessage(message: ThreadMessage) {
        if (selectedMessages.contains(message)) selectedMessages.remove(message)
        else selectedMessages.add(message)
    }

    /**
     * Attachments from all selected messages are flattened into one list. No reply contact is
     * passed.
     */
    fun forwardMessages() {
        val messageText = "FW: ${selectedMessages.getForwardMessage()}"
        val attachments = selectedMessages.filter { it.attachments.isNotEmpty() }.flatMap { it.attachments }
        navigateToForwardMessage(messageText, attachments, null)
    }

    fun replyToNewContact(replyToContactId: Int? = null) {
        // Takes the last ten entries in list order. For example, with 25 messages these are
        // indices 15 to 24, reversed back so the forwarded text keeps list order.
        val selectedMessagesCopy = messages.reversed().take(10)
        val messageText = "FW: ${selectedMessagesCopy.reversed().getForwardMessage()}"
        val attachments = selectedMessagesCopy.filter { it.attachments.isNotEmpty() }.flatMap { it.attachments }
        navigateToForwardMessage(messageText, attachments, replyToContactId)
    }

    fun onMessageRendered(message: ThreadMessage) {
        // A read receipt is sent only for messages from other contacts that are unread and have no
        // receipt yet. Setting sentReadReceipt stops a repeat when the message renders again.
        if (message.takenContactId != account.contactId && !message.readByUser && !message.sentReadReceipt) {
            threadsRepo.deliverReadReceipts(message.messageId)
            message.sentReadReceipt = true
            val existingMessage = messages.firstOrNull { it.messageId == message.messageId }
            // Writing the element back into the state list records a change, so views reading this
            // message pick up the updated flag.
            if (existingMessage != null) messages[messages.indexOf(existingMessage)] = message
        }
        // Clear the message's notification shortly after it has been shown
        viewModelScope.launch(Dispatchers.IO) {
            delay(5000)
            // The notification id used here is the message id.
            NotificationManagerCompat.from(MiSecureMessagesApplication.appContext).cancel(message.messageId)
        }
    }

    fun replyMessage(message: String, onComplete: () -> Unit) {
        // Only NewMsmAttachment entries in the composer list are passed on for sending.
        val attachments = attachmentsList.filterIsInstance<NewMsmAttachment>()
        threadsRepo.replyMessage(
            threadId = thread.value.threadId,
            message = message,
            priority = newMessagePriority.value,
            attachmentsList = attachments,
            onMessageSent = onMessageSent(onComplete),
            onMessageError = messageErrorHandler(dialogState)
        )
    }

    private fun onMessageSent(onComplete: () -> Unit) =
        object : MsmCallback.Success<ReplyThreadResult> {
            override fun onSuccess(response: ReplyThreadResult) {
                val notificationResults = response.data.notificationResult
                // Collects names of contacts that were not notified or have no device, plus the
                // contactsNotFound entries as they are, for the warning below.
                val failedNotifications = (
                        notificationResults.contactsNotNotified.map { it.name } +
                            notificationResults.contactsWithoutDevices.map { it.name }
                    ) + notificationResults.contactsNotFound
                // Resets the composer to Normal priority with no attachments once the reply has
                // been accepted.
                newMessagePriority.value = Priority.Normal
                attachmentsList.clear()
                getMessages(onComplete)
                if (failedNotifications.isNotEmpty()) dialogState.setDialog(
                    title = "Attention",
                    text = "Your message was sent, but the following recipients are unavailable or do not have a device: ${failedNotifications.joinToString()}",
                    leftButton = null,
                    rightButton = DialogButton("Ok") { dialogState.dismiss() }
                )
            }
    }

    /**
     * Only raises the thread to High when any loaded message is High. It never lowers the thread's
     * priority.
     */
    private fun checkThreadPriority() {
        if (messages.any { it.priority == Priority.High }) thread.value = thread.value.copy(threadPriority = Priority.High)
    }

    fun getMessageInfo(msgId: Int, setMessageInfoState: (GetMessageInfoResult) -> Unit) {
        threadsRepo.getMessageInfo(
            msgId = msgId,
            object : MsmCallback.Success<GetMessageInfoResult> {
                override fun onSuccess(it: GetMessageInfoResult) {
                    setMessageInfoState(it)
                }
            }
        )
    }

    /**
     * Updated by onChangeScrollPosition and read by nextPage to decide when to fetch older
     * messages.
     */
    var messagesListScrollPosition = 0

    fun nextPage() {
        // Triggers when the scroll position reaches the end of the loaded pages. If
        // MESSAGE_DOWNLOAD_COUNT were 20, position 19 on page 1 gives 20 >= 20, page becomes 2,
        // and the next trigger is at position 39.
        if ((messagesListScrollPosition + 1) >= (page.value * MESSAGE_DOWNLOAD_COUNT)) {
            if (!loadingMoreMessages.value) {
                incrementPage()

                if (page.value > 1) {
                    loadingMoreMessages.value = true
                    // The oldest loaded message id is the starting point for the next page.
                    // loadingMoreMessages blocks further requests until this success callback
                    // resets it.
                    getMoreMessages(messages[0].messageId) {
                        loadingMoreMessages.value = false
                    }
                }
            }
        }
    }

    fun onChangeScrollPosition(position: Int) {
        messagesListScrollPosition = position
    }

    private fun incrementPage() {
        page.value += 1
    }

    private fun registerBroadcastReceiver(): BroadcastReceiver {
        val intentFilter = IntentFilter("com.tallera.secure.NewMessageNotification")
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                // Extras are read as nullable, so a missing intent or missing extras gives null
                // and the checks below fail. Only notifications for this account's license and
                // this thread trigger a fetch.
                val licence = intent?.extras?.getString("License")
                val threadId = intent?.extras?.getInt("threadID")
                if (licence == account.license) {
                    if (thread.value.threadId == threadId) {
                        viewModelScope.launch(Dispatchers.IO) {
                            getNewMessagesAfterNotification()
                        }
                    }
                }
            }
        }
        LocalBroadcastManager.getInstance(MiSecureMessagesApplication.appContext).registerReceiver(receiver, intentFilter)
        return receiver
    }

    /**
     * Runs the repository call in viewModelScope, so it is cancelled when the ViewModel is
     * cleared. The result arrives through setFileState.
     */
    fun setFile(attachmentId: Int, fileName: String, setFileState: (File?) -> Unit) {
        viewModelScope.launch {
            attachmentRepo.setFile(attachmentId, fileName, setFileState)
        }
    }

    fun setThumbnail(attachmentId: Int, setThumbnail: (Bitmap?) -> Unit) {
        viewModelScope.launch {
            attachmentThumbnailRepo.setImage(attachmentId, setThumbnail)
        }
    }

    /**
     * Resolves the attachment to a local file, wraps it in a FileProvider URI, picks a MIME type
     * and launches a viewer. If any step cannot continue, it shows an error dialog instead.
     */
    fun launchFileViewer(attachment: Attachment, intentLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>) {
        setFile(attachment.attachId, attachment.name) { file ->
            if (file != null) {
                val intent = Intent(android.content.Intent.ACTION_VIEW)
                val intentUri = getFileProviderUri(file)
                val mime = getMimeType(file.name)
                // When no MIME type can be derived from the file name, an error dialog is shown
                // and the lambda returns without launching anything.
                val goodMime = if (mime.isNullOrEmpty()) {
                    dialogState.setDialog("ERROR", "Cannot determine file type", leftButton = null, rightButton = DialogButton("Ok") { dialogState.dismiss() })
                    return@setFile
                } else {
                    // Video and image types are widened to wildcards so that any generic video or
                    // image viewer matches the intent.
                    when {
                        mime.startsWith("video") -> "video/*"
                        mime.startsWith("image") -> "image/*"
                        else -> mime
                    }
                }
                intent.setDataAndType(intentUri, goodMime)
                grantUriPermission(intent, intentUri)
                // This assignment replaces the intent's flags instead of adding to them, granting
                // the viewer read and write access to the URI.
                intent.flags = android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION or android.content.Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                if (deviceHasViewer(intent)) {
                    intentLauncher.launchWithTimestamp(intent, setIntentTimestamp)
                } else {
                    // The extension shown in the error comes from the attachment name, lowercased
                    // with the root locale.
                    val fileExtension =
                        MimeTypeMap.getFileExtensionFromUrl(attachment.name)
                            .lowercase(Locale.ROOT)
                    dialogState.setDialog("ERROR", "Cannot find app to open file with extension .$fileExtension", leftButton = null, rightButton = DialogButton("Ok") { dialogState.dismiss() } )
                }
            }
        }
    }

    /**
     * Returns the Job from viewModelScope.launch, and the bitmap is delivered through setImage.
     */
    fun setContactImage(
        hasPicture: Boolean,
        contactId: Int,
        pictureVersion: Int,
        setImage: (Bitmap?) -> Unit
    ) = viewModelScope.launch {
        contactImageRepo.setImage(hasPicture, contactId, pictureVersion, setImage)
    }

    /**
     * hasPicture comes from the cached contacts list, while the picture version comes from the
     * partial contact. A contact missing from the cache counts as having no picture.
     */
    fun setContactImage(partialContact: PartialContactDetail, setImage: (Bitmap?) -> Unit) =
        contactsRepo.contactsList.value.firstOrNull { it.contactId == partialContact.contactId }
            .let {
                setContactImage(
                    it?.hasPicture ?: false,
                    partialContact.contactId,
                    partialContact.pictureVersion,
                    setImage
                )
            }

    /**
     * Both values come from the cached contacts list. A contact that is not there gets hasPicture
     * false and version -1.
     */
    fun setContactImage(contactId: Int, setImage: (Bitmap?) -> Unit) =
        contactsRepo.contactsList.value.firstOrNull { it.contactId == contactId }.let {
            setContactImage(
                it?.hasPicture ?: false,
                contactId,
                it?.pictureVersion ?: -1,
                setImage
            )
        }

    /**
     * Returns -1 when the contact is not in the cached list.
     */
    fun getContactPictureVersion(contactId: Int): Int {
        return contactsRepo.contactsList.value.firstOrNull { it.contactId == contactId }?.pictureVersion ?: -1
    }

    /**
     * Unregisters the receiver that was registered during construction, so broadcasts stop
     * reaching this cleared instance.
     */
    override fun onCleared() {
        LocalBroadcastManager.getInstance(MiSecureMessagesApplication.appContext).unregisterReceiver(newMessageReceiver)
        super.onCleared()
    }
}
