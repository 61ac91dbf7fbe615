/*
 * Holds the state of one message thread for a Compose screen: the thread, its loaded messages, the
 * user's selection and the compose-area values required by SendMessageViewModelParent. Messages
 * arrive through ThreadsRepo callbacks. A full reload replaces the list and resets paging,
 * scrolling back prepends older pages, and a local broadcast for this account and thread appends
 * newer messages. Delete, undelete, complete and forward all act on the selection, and most of
 * them end in a full reload. A broadcast receiver is registered during construction and
 * unregistered in onCleared, so it lives exactly as long as the view model.
 */
package com.tallera.secure67.screens.thread

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.webkit.MimeTypeMap
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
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
import com.tallera.secure67.models.MsmAttachment
import com.tallera.secure67.models.NewMsmAttachment
import com.tallera.secure67.networking.responseClasses.Attachment
import com.tallera.secure67.networking.responseClasses.EmptyResult
import com.tallera.secure67.networking.responseClasses.GetMessageInfoResult
import com.tallera.secure67.networking.responseClasses.GetMessagesResult
import com.tallera.secure67.networking.responseClasses.LoginResult
import com.tallera.secure67.networking.responseClasses.MsmMessage
import com.tallera.secure67.networking.responseClasses.MsmThread
import com.tallera.secure67.networking.responseClasses.PartialContactDetail
import com.tallera.secure67.networking.responseClasses.QuickPhrase
import com.tallera.secure67.networking.responseClasses.ReplyThreadResult
import com.tallera.secure67.networking.utils.MsmCallback
import com.tallera.secure67.networking.utils.messageErrorHandler
import com.tallera.secure67.repositories.AttachmentRepo
import com.tallera.secure67.repositories.AttachmentThumbnailRepo
import com.tallera.secure67.repositories.ContactImageRepo
import com.tallera.secure67.repositories.ContactsRepo
import com.tallera.secure67.repositories.ThreadsRepo
import com.tallera.secure67.screens.thread.content.SendMessageViewModelParent
import com.tallera.secure67.utils.forwardMessage
import java.io.File
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class ThreadViewModel(
    val account: Account,
    initialThread: MsmThread,
    private val threadsRepo: ThreadsRepo,
    private val contactsRepo: ContactsRepo,
    private val contactImageRepo: ContactImageRepo,
    private val attachmentRepo: AttachmentRepo,
    private val attachmentThumbnailRepo: AttachmentThumbnailRepo,
    private val navigateToForwardMessage: (
        messageText: String,
        attachments: List<Attachment>,
        replyToContactId: Int?,
    ) -> Unit,
    val loginResult: MutableStateFlow<LoginResult>,
    private val setIntentTimestamp: () -> Unit,
) : ViewModel(), SendMessageViewModelParent {

    /**
     * The thread is kept as state so that checkThreadPriority can replace it with a copy and the
     * screen recomposes.
     */
    val thread: MutableState<MsmThread> = mutableStateOf(initialThread)
    /**
     * Index 0 is treated as the oldest loaded message: nextPage asks for older messages starting
     * from its id, and the results are inserted in front of it.
     */
    var messages: SnapshotStateList<MsmMessage> = mutableStateListOf<MsmMessage>()
    /**
     * Selection is matched by MsmMessage equality, not by id, in contains, remove and containsAll.
     */
    var selectedMessages: SnapshotStateList<MsmMessage> = mutableStateListOf<MsmMessage>()

    /**
     * Registration happens as a side effect of this initializer, so every instance listens from
     * construction until onCleared.
     */
    private val newMessageReceiver: BroadcastReceiver = registerBroadcastReceiver()

    override var attachmentsList: SnapshotStateList<MsmAttachment> = mutableStateListOf()
    /**
     * Read once from the current login value; later emissions of loginResult do not change this
     * limit or the two values below.
     */
    override var attachmentMaxMb: Int = loginResult.value.data.configuration.attachmentSize.toInt()
    override val newMessagePriority: MutableState<Priority> = mutableStateOf(Priority.Normal)
    override val quickPhrases: List<QuickPhrase> = loginResult.value.data.quickPhrases
    override val attachmentsEnabled = loginResult.value.data.configuration.attachments
    /**
     * Computed once from the initial thread's type, so later copies of thread do not change it.
     */
    override val canReplyMessage = thread.value.threadType != ThreadTypes.BROADCAST

    override val dialogState = MsmDialogState()

    /**
     * Counts pages of MESSAGE_DOWNLOAD_COUNT messages already requested; nextPage compares it with
     * the scroll position, and a full reload resets it to 1.
     */
    private val page = mutableStateOf(1)

    var messagesListScrollPosition = 0

    /**
     * The first page loads with the loading indicator as soon as the view model is created.
     */
    init {
        getMessages()
    }

    fun refreshMessages(onComplete: () -> Unit) {
        getMessages(onComplete)
    }

    private fun getMessages(onComplete: () -> Unit = {}) {
        // Starting id 0 is used for both full reloads and notification refreshes, while paging
        // passes the oldest loaded id.
        threadsRepo.getMessages(
            threadId = thread.value.threadId,
            startingMessageId = 0,
            messageCount = MESSAGE_DOWNLOAD_COUNT,
            showLoading = true,
            success = onMessagesSuccess(onComplete)
        )
    }

    private fun onMessagesSuccess(onComplete: () -> Unit) =
        object : MsmCallback.Success<GetMessagesResult> {
            override fun onSuccess(it: GetMessagesResult) {
                // Replacing the whole list and resetting the page count means any older pages
                // loaded by scrolling are dropped on every refresh.
                page.value = 1
                messages.clear()
                messages.addAll(it.data.value)

                checkThreadPriority()

                onComplete()
            }
        }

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
            override fun onSuccess(messagesResult: GetMessagesResult) {
                // Only messages whose id is not already present are appended. For example, with
                // ids 5 and 6 loaded and a response of 6 and 7, only 7 is added.
                messages.addAll(messages.size, messagesResult.data.value.filter {
                    messages.none { oldMessage ->
                        oldMessage.messageId == it.messageId
                    }
                })

                // Sorting by takenStamp restores chronological order after appending; it is
                // skipped when one message or none is present.
                if (messages.size > 1)
                    messages.sortBy { it.takenStamp }

                checkThreadPriority()
            }
        }

    private fun getMoreMessages(startingMessageId: Int, onComplete: () -> Unit) {
        threadsRepo.getMessages(
            threadId = thread.value.threadId,
            startingMessageId = startingMessageId,
            messageCount = MESSAGE_DOWNLOAD_COUNT,
            showLoading = false,
            success = onMoreMessagesSuccess(onComplete),
        )
    }

    private fun onMoreMessagesSuccess(onComplete: () -> Unit) =
        object : MsmCallback.Success<GetMessagesResult> {
            override fun onSuccess(it: GetMessagesResult) {
                // Older messages are prepended without checking for duplicate ids, unlike the
                // notification path.
                messages.addAll(0, it.data.value)
                onComplete()
            }
        }

    fun showDeleteDialog(goToInbox: () -> Unit, setSnackbar: (SnackbarValues) -> Unit) {
        dialogState.setDialog(
            title = "Delete Messages",
            text = if (selectedMessages.size == 1)
                "Are you sure want to delete this message?"
            else
                "Are you sure want to delete these messages?",
            DialogButton("Cancel") { dialogState.dismiss() },
            DialogButton("OK") {
                // The ids are copied before deleteMessages clears the selection, so the Undelete
                // action still knows what to restore.
                val selectedMessagesCopy = selectedMessages.toList().map { it.messageId }
                dialogState.dismiss()
                deleteMessages {
                    setSnackbar(
                        SnackbarValues(
                            message = "Undelete messages",
                            actionLabel = "Undelete"
                        ) {
                            undeleteMessages(selectedMessagesCopy)
                        }
                    )

                    // Waits four seconds, giving the Undelete action time to refill the list, and
                    // leaves for the inbox only if the thread is still empty then.
                    viewModelScope.launch(Dispatchers.Main) {
                        delay(4000)
                        if (messages.isEmpty()) goToInbox()
                    }
                }
            }
        )
    }

    /**
     * After a successful undelete the whole thread is reloaded, so restored messages reappear in
     * server order.
     */
    private fun undeleteMessages(messageIds: List<Int>) {
        threadsRepo.undeleteMessages(
            messageIds = messageIds,
            success = object : MsmCallback.Success<EmptyResult> {
                override fun onSuccess(it: EmptyResult) {
                    getMessages()
                }
            }
        )
    }

    private fun deleteMessages(onComplete: () -> Unit) {
        threadsRepo.deleteMessages(
            messageIds = selectedMessages.map { it.messageId },
            success = object : MsmCallback.Success<EmptyResult> {
                override fun onSuccess(it: EmptyResult) {
                    selectedMessages.clear()
                    // This runs after the reload, so the emptiness check sees what the server
                    // still holds.
                    getMessages {
                        if (messages.isEmpty()) {
                            // The thread is removed from the repo's shared thread list by equality
                            // with the current thread value.
                            threadsRepo.threads.value.remove(thread.value)
                        }
                        onComplete()
                    }
                }
            }
        )
    }

    /**
     * Marks the selected messages complete on the server, then clears the selection and reloads,
     * as deletion does.
     */
    fun completeMessages() {
        threadsRepo.markAsComplete(
            messageIds = selectedMessages.map { it.messageId },
            success = object : MsmCallback.Success<EmptyResult> {
                override fun onSuccess(it: EmptyResult) {
                    selectedMessages.clear()
                    getMessages()
                }
            }
        )
    }

    fun selectAll() {
        // Acts as a toggle. If everything is already selected, the selection is cleared; otherwise
        // it is replaced with all messages. With no messages at all, containsAll is true, so the
        // selection is just cleared.
        if (selectedMessages.containsAll(messages)) {
            selectedMessages.clear()
        } else {
            selectedMessages.clear()
            selectedMessages.addAll(messages)
        }
    }

    fun toggleSelectMessage(message: MsmMessage) {
        if (selectedMessages.contains(message)) {
            selectedMessages.remove(message)
        } else {
            selectedMessages.add(message)
        }
    }

    fun forwardMessages() {
        // The text comes from the selected messages in the order they were selected, and their
        // attachments are gathered into one flat list.
        val messageText = "FW: ${selectedMessages.forwardMessage}"
        val attachments =
            selectedMessages.filter { it.attachments.isNotEmpty() }.flatMap { it.attachments }

        navigateToForwardMessage(messageText, attachments, null)
    }

    fun replyToNewContact(replyToContactId: Int? = null) {
        // Takes the newest ten messages and reverses them back to oldest-first order. For example,
        // with m1 to m15 loaded, this yields m15 to m6, and the next line turns that into m6 to
        // m15.
        val last10Messages = messages.reversed().take(10)
        val messageText = "FW: ${last10Messages.reversed().forwardMessage}"
        val attachments = last10Messages.filter {
            it.attachments.isNotEmpty()
        }.flatMap { it.attachments }

        navigateToForwardMessage(messageText, attachments, replyToContactId)
    }

    fun onMessageRendered(message: MsmMessage) {
        // A read receipt goes only for other people's messages that are unread and not yet
        // receipted. Setting sentReadReceipt prevents the same message from sending again when it
        // is rendered a second time.
        if (message.takenContactId != account.contactId && !message.readByUser && !message.sentReadReceipt) {
            threadsRepo.deliverReadReceipts(message.messageId)
            message.sentReadReceipt = true
            // Writes the flagged instance back into the list slot with the same id.
            messages.firstOrNull { it.messageId == message.messageId }?.let {
                messages[messages.indexOf(it)] = message
            }
        }

        // This runs for every rendered message, whatever the receipt outcome: after five seconds,
        // the notification whose id equals the message id is cancelled.
        viewModelScope.launch(Dispatchers.IO) {
            delay(5000)
            NotificationManagerCompat.from(MiSecureMessagesApplication.appContext)
                .cancel(message.messageId)
        }
    }

    /**
     * Only NewMsmAttachment entries are sent with the reply; other MsmAttachment kinds in the list
     * are left out. Send errors are shown through the dialog state.
     */
    fun replyMessage(message: String, onComplete: () -> Unit) {
        threadsRepo.replyMessage(
            threadId = thread.value.threadId,
            message = message,
            priority = newMessagePriority.value,
            attachmentsList = attachmentsList.filterIsInstance<NewMsmAttachment>(),
            onMessageSent = onMessageSent(onComplete),
            onMessageError = messageErrorHandler(dialogState)
        )
    }

    private fun onMessageSent(onComplete: () -> Unit): MsmCallback.Success<ReplyThreadResult> =
        object : MsmCallback.Success<ReplyThreadResult> {
            override fun onSuccess(threadResult: ReplyThreadResult) {
                val contactsNotify =
                    threadResult.data.notificationResult.contactsNotNotified.map { it.name }
            val contactsNoDevice =
                threadResult.data.notificationResult.contactsWithoutDevices.map { it.name }
                val contactsNotFound = threadResult.data.notificationResult.contactsNotFound

                // Names of contacts not notified and contacts without devices are combined with
                // the not-found entries into one list for the warning text.
                val contactNotNotification =
                    (contactsNotify + contactsNoDevice + contactsNotFound)

                // The compose area is reset and the thread reloaded before any warning dialog is
                // set, so the dialog appears over the refreshed list.
                newMessagePriority.value = Priority.Normal
                attachmentsList.clear()
                getMessages(onComplete)

                if (contactNotNotification.isNotEmpty()) {
                    dialogState.setDialog(
                        title = "Attention",
                        text = "Your message was sent, but the following recipients are unavailable or do not have a device: " + contactNotNotification.joinToString(),
                        null,
                        DialogButton("Ok") { dialogState.dismiss() }
                    )
                }
            }
        }

    private fun checkThreadPriority() {
        // The thread priority is only ever raised to High here, never lowered, even if the High
        // messages are later deleted.
        if (messages.any { it.priority == Priority.High }) {
            thread.value = thread.value.copy(threadPriority = Priority.High)
        }
    }

    fun getMessageInfo(msgId: Int, setMessageInfoState: (GetMessageInfoResult) -> Unit) {
        threadsRepo.getMessageInfo(
            msgId = msgId,
            success = object : MsmCallback.Success<GetMessageInfoResult> {
                override fun onSuccess(it: GetMessageInfoResult) {
                    setMessageInfoState(it)
                }
            }
        )
    }

    fun nextPage() {
        // A new page is requested once the scroll position reaches the end of the pages already
        // requested. With page 1, that happens when the position reaches MESSAGE_DOWNLOAD_COUNT -
        // 1. The loading flag keeps a second request from starting while one is in flight.
        if (messagesListScrollPosition + 1 >= (page.value * MESSAGE_DOWNLOAD_COUNT) && !loadingMoreMessages.value) {
            incrementPage()
            if (page.value > 1) {
                loadingMoreMessages.value = true
                // Older messages are requested starting from the oldest loaded id, and the flag is
                // cleared only in the success callback.
                getMoreMessages(startingMessageId = messages[0].messageId) {
                    loadingMoreMessages.value = false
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
        // Uses LocalBroadcastManager, so only broadcasts sent inside this process with this action
        // reach the receiver.
        val filter = IntentFilter("com.tallera.secure.NewMessageNotification")

        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent?) {
                val license = intent?.extras?.getString("License")
                val threadId = intent?.extras?.getInt("threadID")
                // Messages are fetched only when the broadcast's License extra matches this
                // account and its threadID matches the shown thread.
                if (license == account.license) {
                    if (thread.value.threadId == threadId) {
                        viewModelScope.launch(Dispatchers.IO) {
                            getNewMessagesAfterNotification()
                        }
                    }
                }
            }
        }

        LocalBroadcastManager.getInstance(MiSecureMessagesApplication.appContext)
            .registerReceiver(receiver, filter)

        return receiver
    }

    /**
     * Declared after init, which is possible only because the first load does not read this flag.
     */
    val loadingMoreMessages = mutableStateOf(false)

    /**
     * Launched in viewModelScope, so the fetch is cancelled when the view model is cleared.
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

    fun launchFileViewer(
        attachment: Attachment,
        intentLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>
    ) {
        setFile(attachment.attachId, attachment.name) { file ->
            if (file != null) {
                val intent = Intent(Intent.ACTION_VIEW)
                val fileUri = file.getFileProviderUri()

                val mimeType = getMimeType(file.name)
                // Without a MIME type, no viewer can be chosen, so an error dialog is shown and
                // the function returns.
                if (mimeType.isNullOrEmpty()) {
                    dialogState.setDialog(
                        "ERROR",
                        "Cannot determine file type",
                        null,
                        DialogButton("Ok") { dialogState.dismiss() }
                    )
                    return@setFile
                }

                intent.setDataAndType(
                    fileUri, when {
                        // Image and video types are widened to wildcards so that any image or
                        // video viewer matches; other types are passed through unchanged.
                        mimeType?.startsWith("image")  == true -> "image/*"
                        mimeType?.startsWith("video")  == true -> "video/*"
                        else -> mimeType
                    }
                )
                grantUriPermission(intent, fileUri)
                // Assigning flags replaces any flags already set on the intent; read and write
                // permissions are granted on the FileProvider uri.
                intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION

                if (deviceHasViewer(intent))
                    intentLauncher.launchWithTimestamp(intent, setIntentTimestamp)
                else {
                    // The extension in the error text comes from the attachment name, lowercased
                    // with the root locale, not from the cached file.
                    val extension =
                        MimeTypeMap.getFileExtensionFromUrl(attachment.name)
                            .lowercase(Locale.ROOT)
                    dialogState.setDialog(
                        "ERROR",
                        "Cannot find app to open file with extension .$extension",
                        null,
                        DialogButton("Ok") { dialogState.dismiss() }
                    )
                }
            }
        }
    }

    /**
     * Returns the launched Job; the two overloads below resolve hasPicture and pictureVersion,
     * then delegate here.
     */
    fun setContactImage(
        hasPicture: Boolean,
        contactId: Int,
        pictureVersion: Int,
        setImage: (Bitmap?) -> Unit
    ) = viewModelScope.launch {
        contactImageRepo.setImage(
            hasPicture,
            contactId,
            pictureVersion,
            setImage
        )
    }

    /**
     * hasPicture comes from the cached contacts list and falls back to false when the contact is
     * absent, while pictureVersion comes from the partial contact itself.
     */
    fun setContactImage(partialContact: PartialContactDetail, setImage: (Bitmap?) -> Unit) =
        setContactImage(
            contactsRepo.contactsList.value.find { it.contactId == partialContact.contactId }?.hasPicture
                ?: false,
            partialContact.contactId,
            partialContact.pictureVersion,
            setImage
        )

    // -1 when the contact is not in the contacts list
    fun setContactImage(contactId: Int, setImage: (Bitmap?) -> Unit) =
        contactsRepo.contactsList.value.find { it.contactId == contactId }
            .let { contact ->
                setContactImage(
                    contact?.hasPicture ?: false,
                    contactId,
                    contact?.pictureVersion ?: -1,
                    setImage
                )
            }

    /**
     * Reads the picture version from the cached contacts list, defaulting to -1 like the overload
     * above.
     */
    fun getContactPictureVersion(contactId: Int) =
        contactsRepo.contactsList.value.find { it.contactId == contactId }
            ?.pictureVersion ?: -1

    /**
     * Unregistering here stops broadcasts from reaching a cleared view model whose scope is
     * already cancelled.
     */
    override fun onCleared() {
        LocalBroadcastManager.getInstance(MiSecureMessagesApplication.appContext)
            .unregisterReceiver(newMessageReceiver)
        super.onCleared()
    }

}
