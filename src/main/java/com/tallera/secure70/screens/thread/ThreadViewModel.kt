/*
 * Holds the state of one message-thread screen: the thread's messages, the user's selection, the
 * reply composer's attachments and priority, and dialogs. Every fetch goes through
 * threadsRepo.getMessages with an MsmError handler that shows a dialog for role-membership result
 * codes. A full reload replaces the list and resets paging. Scrolling prepends further pages that
 * start from the first listed message. A local broadcast for this account's license and thread
 * merges in the latest messages. The broadcast receiver is registered while the view model is
 * being built and unregistered in onCleared, so the two must stay paired.
 */
package com.tallera.secure70.screens.thread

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
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.tallera.common.MiSecureMessagesApplication
import com.tallera.common.composables.SnackbarValues
import com.tallera.common.composables.launchWithTimestamp
import com.tallera.common.constants.MESSAGE_DOWNLOAD_COUNT
import com.tallera.common.enums.Priority
import com.tallera.common.enums.ResultCodes
import com.tallera.common.enums.ThreadTypes
import com.tallera.common.models.Account
import com.tallera.common.models.DialogButton
import com.tallera.common.models.MsmDialogState
import com.tallera.common.utils.deviceHasViewer
import com.tallera.common.utils.getFileProviderUri
import com.tallera.common.utils.getMimeType
import com.tallera.common.utils.grantUriPermission
import com.tallera.secure70.controllers.ComposeMessageController
import com.tallera.secure70.controllers.ContactImageController
import com.tallera.secure70.controllers.MessageDetailsController
import com.tallera.secure70.models.ForwardMsmAttachmentData
import com.tallera.secure70.models.MsmAttachment
import com.tallera.secure70.models.NewMsmAttachment
import com.tallera.secure70.models.SendMessageFrom
import com.tallera.secure70.networking.resultClasses.Attachment
import com.tallera.secure70.networking.resultClasses.GetMessagesResult
import com.tallera.secure70.networking.resultClasses.LoginResult
import com.tallera.secure70.networking.resultClasses.MessageThread
import com.tallera.secure70.networking.resultClasses.ReplyThreadResult
import com.tallera.secure70.networking.resultClasses.ResultCodeResult
import com.tallera.secure70.networking.resultClasses.Role
import com.tallera.secure70.networking.resultClasses.ThreadContact
import com.tallera.secure70.networking.resultClasses.ThreadMessage
import com.tallera.secure70.networking.utils.MsmCallback
import com.tallera.secure70.networking.utils.messageErrorHandler
import com.tallera.secure70.repositories.AttachmentRepo
import com.tallera.secure70.repositories.ContactImageRepo
import com.tallera.secure70.repositories.RecipientsRepo
import com.tallera.secure70.repositories.ThreadsRepo
import com.tallera.secure70.utils.getForwardMessage

import java.io.File
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * Acts as the compose, contact-image and message-details controller for the thread screen, so the
 * composer and detail views read and write their state here.
 */
class ThreadViewModel(
    val account: Account,
    initialThread: MessageThread,
    override val threadsRepo: ThreadsRepo,
    override val recipientsRepo: RecipientsRepo,
    override val contactImageRepo: ContactImageRepo,
    private val attachmentRepo: AttachmentRepo,
    private val navigateToForwardMessage: (
        message: String,
        attachmentData: List<ForwardMsmAttachmentData>,
        replyToContact: ThreadContact?,
        sendMessageFromList: List<SendMessageFrom>
    ) -> Unit,
    override val loginResult: MutableStateFlow<LoginResult>,
    private val setIntentTimestamp: () -> Unit
) : ViewModel(), ComposeMessageController, ContactImageController,
    MessageDetailsController {

    /**
     * Last scroll index reported by the list, read by nextPage; a plain var because no UI observes
     * it.
     */
    var messagesListScrollPosition = 0
    /**
     * Observable thread; after construction only checkThreadPriority replaces it, with a copy
     * whose priority is raised.
     */
    val thread = mutableStateOf(initialThread)
    /**
     * Index 0 is the anchor for the next older-page request, so the list's order matters to
     * paging.
     */
    var messages = mutableStateListOf<ThreadMessage>()
    /**
     * Holds message objects, so contains and remove here match messages by equality.
     */
    var selectedMessages = mutableStateListOf<ThreadMessage>()

    /**
     * Registered during construction; it reads account and thread, which are both initialized by
     * this point.
     */
    private val newMessageReceiver = registerBroadcastReceiver()

    override val attachmentsList: SnapshotStateList<MsmAttachment> = mutableStateListOf()
    override val newMessagePriority: MutableState<Priority> = mutableStateOf(Priority.Normal)
    /**
     * Fixed from the initial thread's type: broadcast threads cannot be replied to.
     */
    override val canReplyMessage = thread.value.threadType != ThreadTypes.BROADCAST
    val dialogState: MsmDialogState = MsmDialogState()
    /**
     * Built once from the initial thread and the login value at construction time; later login
     * changes do not rebuild it.
     */
    override val sendMessageFromList: List<SendMessageFrom> =
        thread.value.getSendMessageFromList(loginResult.value)
    /**
     * Defaults to the first Contact sender, else the first entry, else null when the list is
     * empty.
     */
    override val currentSender: MutableState<SendMessageFrom?> = mutableStateOf(
        sendMessageFromList.find { it is SendMessageFrom.Contact } ?: sendMessageFromList.getOrNull(
            0
        )
    )

    /**
     * Number of pages loaded so far; a full reload sets it back to 1.
     */
    private val page = mutableStateOf(1)
    /**
     * Set while an older page is being fetched, so nextPage does not start a second request.
     */
    val loadingMoreMessages = mutableStateOf(false)


    /**
     * Each read calls the repository again with viewModelScope and returns its flow.
     */
    override val rolesList: StateFlow<List<Role>>
        get() = recipientsRepo.getRolesListFlow(viewModelScope)

    /**
     * Loads the first page with the loading indicator shown as soon as the view model is created.
     */
    init {
        getMessages()
    }

    /**
     * Full reload of the newest page, replacing the list; onComplete runs only after the success
     * callback has filled the list.
     */
    internal fun getMessages(onComplete: () -> Unit = {}) {
        getMessages(startingMessageId = 0, messageCount = MESSAGE_DOWNLOAD_COUNT, showLoading = true, onSuccess = onMessagesSuccess(onComplete))
    }

    private fun onMessagesSuccess(onComplete: () -> Unit) = object : MsmCallback.Success<GetMessagesResult> {
        override fun onSuccess(it: GetMessagesResult) {
            // The list is replaced by a single page, so the paging counter must return to 1, or
            // nextPage would compute the wrong threshold.
            page.value = 1
            messages.clear()
            messages.addAll(it.value)
            checkThreadPriority()
            onComplete()
        }
    }

    /**
     * Fetches a fixed 20 latest messages without a loading indicator and merges them, rather than
     * replacing the list.
     */
    internal fun getNewMessagesAfterNotification() {
        getMessages(startingMessageId = 0, messageCount = 20, showLoading = false, onNewMessageAfterNotificationSuccess())
    }

    private fun onNewMessageAfterNotificationSuccess() = object : MsmCallback.Success<GetMessagesResult> {
        override fun onSuccess(messagesResult: GetMessagesResult) {
            val indexToInsert = messages.lastIndex + 1
            // Only messages whose id is not already listed are appended. For example, with ids 5,
            // 6 and 7 listed and 6, 7 and 8 fetched, only 8 is added.
            messages.addAll(indexToInsert, messagesResult.value.filter { msg -> messages.none { it.messageId == msg.messageId } })
            if (messages.size > 1) {
                // Appended messages may be older than some already listed, so sorting by
                // takenStamp restores time order.
                messages.sortBy { it.takenStamp }
            }
            checkThreadPriority()
        }
    }

    /**
     * Asks for the page that starts at the given message id and prepends it; onComplete clears the
     * loading flag.
     */
    private fun getMoreMessages(startingMessageId: Int, onComplete: () -> Unit) {
        getMessages(startingMessageId = startingMessageId, messageCount = MESSAGE_DOWNLOAD_COUNT, showLoading = false, onSuccess = onMoreMessagesSuccess(onComplete)) {
            // A refused older page ends the loading and takes its page back, so it can be asked
            // for again.
            onComplete()
            page.value--
            contactDoesNotBelongToRoleError().resultCodeError(it)
        }
    }

    /**
     * Single path to the repository; callers that pass no error handler get the role-membership
     * dialog handler.
     */
    private fun getMessages(startingMessageId: Int, messageCount: Int, showLoading: Boolean, onSuccess: MsmCallback.Success<GetMessagesResult>, onError: MsmCallback.MsmError = contactDoesNotBelongToRoleError()) {
        threadsRepo.getMessages(thread.value.threadId, startingMessageId, messageCount, showLoading, onError, onSuccess)
    }

    private fun onMoreMessagesSuccess(onComplete: () -> Unit) = object : MsmCallback.Success<GetMessagesResult> {
        override fun onSuccess(it: GetMessagesResult) {
            // Older messages go to the front, and page is left as incremented by nextPage.
            messages.addAll(0, it.value)
            onComplete()
        }
    }

    /**
     * Confirmation dialog whose wording depends on whether one message or several are selected.
     */
    fun showDeleteDialog(goToInbox: () -> Unit, setSnackbar: (SnackbarValues) -> Unit) {
        dialogState.setDialog(
            title = "Delete Messages",
            text = if (selectedMessages.size == 1) "Are you sure want to delete this message?" else "Are you sure want to delete these messages?",
            leftButton = DialogButton("Cancel") {
                dialogState.dismiss()
            },
            rightButton = DialogButton("OK") {
                // Ids are copied before deleteMessages clears the selection, so the undo snackbar
                // can still name them.
                val messageIdsToUndelete = selectedMessages.toList().map { it.messageId }
                dialogState.dismiss()
                deleteMessages {
                    setSnackbar(
                        SnackbarValues("Undelete messages", "Undelete") {
                            undeleteMessages(messageIdsToUndelete)
                        }
                    )
                    // After four seconds, if the reload left the thread empty, the user is sent
                    // back to the inbox. An undelete that finishes within that time refills the
                    // list and keeps the user here.
                    viewModelScope.launch(Dispatchers.Main) {
                        delay(4000)
                        if (messages.isEmpty()) {
                            goToInbox()
                        }
                    }
                }
            }
        )
    }

    /**
     * Restores the given messages on the server, then reloads the whole first page to show them.
     */
    internal fun undeleteMessages(messageIds: List<Int>) {
        threadsRepo.undeleteMessages(messageIds, contactDoesNotBelongToRoleError(), object : MsmCallback.Success<ResultCodeResult> {
            override fun onSuccess(it: ResultCodeResult) {
                getMessages()
            }
        })
    }

    /**
     * Deletes the selected messages, clears the selection and reloads. If nothing remains, the
     * thread is removed from the repository's shared thread list before onComplete runs.
     */
    private fun deleteMessages(onComplete: () -> Unit) {
        threadsRepo.deleteMessages(
            messageIds = selectedMessages.map { it.messageId },
            onError = deleteMessagesError(),
            onSuccess = object : MsmCallback.Success<ResultCodeResult> {
                override fun onSuccess(it: ResultCodeResult) {
                    selectedMessages.clear()
                    getMessages {
                        if (messages.isEmpty())
                            // Mutates the list held in the threads flow in place rather than
                            // emitting a new list.
                            threadsRepo.threads.value
                                .remove(thread.value)

                        onComplete()
                    }
                }
            }
        )
    }

    /**
     * Like the default handler, but also shows a dialog for CantDeleteIfRoleMember. The boolean
     * reports whether the code was handled here.
     */
    private fun deleteMessagesError() = object : MsmCallback.MsmError {
        override fun resultCodeError(it: ResultCodes): Boolean {
            return when (it) {
                ResultCodes.CantDeleteIfRoleMember,
                ResultCodes.ContactDoesNotBelongToRole -> {
                    dialogState.setDialogResultCode(
                        it,
                        null,
                        DialogButton("Ok") { dialogState.dismiss() }
                    )
                    true
                }

                else -> false
            }
        }
    }

    /**
     * Marks the selected messages complete, clears the selection and reloads the first page.
     */
    fun completeMessages() {
        threadsRepo.markAsComplete(
            messageIds = selectedMessages.map { it.messageId },
            onError = contactDoesNotBelongToRoleError(),
            onSuccess = object : MsmCallback.Success<ResultCodeResult> {
                override fun onSuccess(it: ResultCodeResult) {
                    selectedMessages.clear()
                    getMessages()
                }
            }
        )
    }

    /**
     * Shared handler: shows a dismissible dialog only for ContactDoesNotBelongToRole and returns
     * false for every other code.
     */
    private fun contactDoesNotBelongToRoleError() = object : MsmCallback.MsmError {
        override fun resultCodeError(it: ResultCodes): Boolean {
            return when (it) {
                ResultCodes.ContactDoesNotBelongToRole -> {
                    dialogState.setDialogResultCode(
                        it,
                        null,
                        DialogButton("Ok") { dialogState.dismiss() }
                    )
                    true
                }

                else -> false
            }
        }
    }

    /**
     * Toggles between all and none: if every message is already selected the selection is emptied,
     * otherwise it becomes exactly the current list. With no messages, containsAll is true, so it
     * just clears.
     */
    fun selectAll() {
        if (selectedMessages.containsAll(messages)) {
            selectedMessages.clear()
        } else {
            selectedMessages.clear()
            selectedMessages.addAll(messages)
        }
    }

    /**
     * Adds or removes one message from the selection.
     */
    fun toggleSelectMessage(message: ThreadMessage) {
        if (selectedMessages.contains(message)) {
            selectedMessages.remove(message)
        } else {
            selectedMessages.add(message)
        }
    }

    /**
     * Opens the forward screen with a FW:-prefixed text built from the selected messages and role
     * names. It passes each attachment paired with its message id, no reply contact, and the same
     * sender list.
     */
    fun forwardMessages() {
        navigateToForwardMessage("FW: " + selectedMessages.getForwardMessage(rolesList.value), selectedMessages
            .filter { it.attachments.isNotEmpty() }
            .flatMap { message ->
                message.attachments.map {
                    ForwardMsmAttachmentData(it, message.messageId)
                }
            }, null, sendMessageFromList)
    }

    fun replyToNewContact(replyToContact: ThreadContact? = null) {
        // Takes up to the 10 newest messages. With 15 messages listed, reversed().take(10) yields
        // indices 14 down to 5, and reversing again gives 5 to 14 in time order for the text. The
        // attachments are gathered from newest to oldest.
        val lastMessages = messages.reversed().take(10)
        navigateToForwardMessage(
            "FW: " + lastMessages.reversed().getForwardMessage(rolesList.value),
            lastMessages
                .filter { it.attachments.isNotEmpty() }
                .flatMap { message ->
                    message.attachments.map {
                        ForwardMsmAttachmentData(it, message.messageId)
                    }
                },
            replyToContact,
            sendMessageFromList
        )
    }

    fun onMessageRendered(message: ThreadMessage) {
        // A read receipt goes out only for a message from someone else that the user has not read
        // and for which none was sent. Setting sentReadReceipt stops a second receipt on the next
        // render.
        if (message.takenContact.contactId != account.contactId && !message.readByUser && !message.sentReadReceipt) {
            threadsRepo.deliverReadReceipts(message.messageId)
            message.sentReadReceipt = true
            messages.find { it.messageId == message.messageId }?.also {
                // Writes the message back into its slot so the state list records a change and
                // observers redraw.
                messages[messages.indexOf(it)] = message
            }
        }
        // Runs on every render, whether or not a receipt was sent; the notification id used is the
        // message id.
        viewModelScope.launch(Dispatchers.IO) {
            delay(5000)
            with(NotificationManagerCompat.from(MiSecureMessagesApplication.appContext)) {
                // Remove the message's notification a few seconds after it was shown
                cancel(message.messageId)
            }
        }
    }

    /**
     * Only NewMsmAttachment entries go with the reply request. A copy of the whole list is handed
     * to the callback because attachmentsList is cleared when the send succeeds.
     */
    override fun sendMessage(message: String, roleId: Int?, onComplete: () -> Unit) {
        threadsRepo.replyThread(
            roleId = roleId,
            threadId = thread.value.threadId,
            message = message,
            priority = newMessagePriority.value,
            attachmentsList = attachmentsList.filterIsInstance<NewMsmAttachment>(),
            onMessageSent = onMessageSent(onComplete, attachmentsList.toList()),
            onMessageError = messageErrorHandler(dialogState)
        )
    }

    private fun onMessageSent(
        onComplete: () -> Unit,
        attachmentsList: List<MsmAttachment>
    ) =
        object : MsmCallback.Success<ReplyThreadResult> {
            override fun onSuccess(threadResult: ReplyThreadResult) {
                // Each attachment in the server's reply is matched to a local one by id. Only
                // newly added ones upload their file and thumbnail, under the new message's id.
                threadResult.latestMessage.attachments.forEach { attachment ->
                    val newAttachment = attachmentsList.find { it.attachmentId == attachment.attachId }
                    if (newAttachment is NewMsmAttachment)
                        sendAttachment(newAttachment, threadResult.latestMessage.messageId)
                }
                // Resets the composer to normal priority and no attachments, then reloads the
                // first page so the sent message appears.
                newMessagePriority.value = Priority.Normal
                this@ThreadViewModel.attachmentsList.clear()

                getMessages(onComplete)
            }
        }

    /**
     * Uploads the file and then its thumbnail for the given message.
     */
    private fun sendAttachment(attachment: NewMsmAttachment, messageId: Int) {
        attachmentRepo.newAttachment(attachment, messageId)
        attachmentRepo.newAttachmentThumbnail(attachment, messageId)
    }

    /**
     * Only ever raises the thread to High, when any loaded message is high priority; it never
     * lowers it.
     */
    private fun checkThreadPriority() {
        if (messages.any { it.priority == Priority.High }) {
            thread.value = thread.value.copy(threadPriority = Priority.High)
        }
    }

    fun nextPage() {
        // A new page is requested once the scroll position reaches the end of the loaded pages and
        // no load is running. The test is position + 1 >= page × MESSAGE_DOWNLOAD_COUNT, so on
        // page 1 it fires at index MESSAGE_DOWNLOAD_COUNT − 1.
        if ((messagesListScrollPosition + 1) >= (page.value * MESSAGE_DOWNLOAD_COUNT) && !loadingMoreMessages.value) {
            incrementPage()

            if (page.value > 1) {
                loadingMoreMessages.value = true
                // The first listed message's id is the starting point for the page to prepend.
                getMoreMessages(messages[0].messageId) {
                    loadingMoreMessages.value = false
                }
            }
        }
    }

    /**
     * Called by the list as it scrolls; nextPage reads the stored value.
     */
    fun onChangeScrollPosition(position: Int) {
        messagesListScrollPosition = position
    }

    private fun incrementPage() {
        page.value += 1
    }

    /**
     * Listens in-process for new-message notifications and refreshes only when the intent's
     * License equals this account's license and its threadID equals the current thread.
     */
    private fun registerBroadcastReceiver(): BroadcastReceiver {
        val theFilter = IntentFilter("com.tallera.secure.NewMessageNotification")
        val theReceiver: BroadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {

                val license = intent?.extras?.getString("License")
                // Bundle.getInt returns 0 for a missing key, so the value here is null only when
                // the intent or its extras are null.
                val threadId = intent?.extras?.getInt("threadID")

                if (license == account.license) {
                    val currentThreadId = thread.value.threadId
                    if (threadId != null && currentThreadId == threadId) {
                        // The merge fetch is started from an IO coroutine; its result reaches the
                        // list through the success callback.
                        viewModelScope.launch(Dispatchers.IO) {
                            getNewMessagesAfterNotification()
                        }
                    }
                }
            }
        }
        // Local broadcasts stay within the app process; onCleared removes this same receiver
        // instance.
        LocalBroadcastManager.getInstance(MiSecureMessagesApplication.appContext)
            .registerReceiver(theReceiver, theFilter)
        return theReceiver
    }

    /**
     * Asks the attachment repository for the local file; setFileState receives the file or null,
     * and errors can be shown through dialogState.
     */
    private fun setFile(
        attachmentId: Int,
        fileName: String,
        messageId: Int,
        fileSize: Long,
        setFileState: (File?) -> Unit
    ) {
        attachmentRepo.getFile(attachmentId, fileName, messageId, fileSize, setFileState, dialogState)
    }

    /**
     * Forwards to the repository, which delivers the thumbnail bitmap or null through the
     * callback.
     */
    fun setThumbnail(attachmentId: Int, messageId: Int, setThumbnail: (Bitmap?) -> Unit) {
        attachmentRepo.getThumbnail(attachmentId, messageId, setThumbnail)
    }

    fun launchFileViewer(
        attachment: Attachment,
        messageId: Int,
        intentLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>
    ) {
        // Gets the file first and only builds the view intent once it arrives; a null file does
        // nothing.
        setFile(attachment.attachId, attachment.name, messageId, attachment.fileSize.toLong()) { file ->
            file?.let {
                val share = Intent(Intent.ACTION_VIEW)
                val fileUri = it.getFileProviderUri()
                val name = file.name
                var fileType = getMimeType(name)

                // Without a MIME type from the file name, no viewer can be chosen, so an error
                // dialog is shown and the lambda returns.
                if (fileType.isNullOrEmpty()) {
                    dialogState.setDialog(
                        title = "ERROR",
                        text = "Cannot determine file type",
                        leftButton = null,
                        rightButton = DialogButton("Ok") {
                            dialogState.dismiss()
                        }
                    )
                    return@let
                } else {
                    // Video and image types are widened to wildcards so that any viewer of that
                    // kind matches the intent.
                    if (fileType.startsWith("video")) {
                        fileType = "video/*";
                    }
                    if (fileType.startsWith("image")) {
                        fileType = "image/*";
                    }
                }
                share.setDataAndType(fileUri, fileType)
                // Grants URI access, then sets read and write grant flags; setFlags replaces any
                // flags the intent had before.
                grantUriPermission(share, fileUri)
                share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                // Launches only when some app can handle the intent, and records the launch time
                // through setIntentTimestamp; otherwise the user is shown the extension no app can
                // open.
                if (deviceHasViewer(share)) {
                    intentLauncher.launchWithTimestamp(share, setIntentTimestamp)
                } else {
                    val fileEx = MimeTypeMap.getFileExtensionFromUrl(attachment.name)
                    // Lowercased with the root locale so that the extension in the message does
                    // not vary with the device language.
                    val lowerFileExtension = fileEx.lowercase(Locale.ROOT)
                    dialogState.setDialog(
                        title = "ERROR",
                        text = "Cannot find app to open file with extension .$lowerFileExtension",
                        leftButton = null,
                        rightButton = DialogButton("Ok") {
                            dialogState.dismiss()
                        }
                    )
                }
            }
        }
    }

    /**
     * Unregisters the receiver so it no longer holds this view model after it is cleared.
     */
    override fun onCleared() {
        LocalBroadcastManager.getInstance(MiSecureMessagesApplication.appContext)
            .unregisterReceiver(newMessageReceiver)
        super.onCleared()
    }

    /**
     * True when the message came from the logged-in contact, read from loginResult rather than
     * account, or from any of the user's roles.
     */
    fun sentByContactOrCurrentRole(message: ThreadMessage): Boolean {
        val messageContactId = message.takenContact.contactId
        val userContactId = loginResult.value.value.contactId
        if (messageContactId == userContactId) {
            return true
        } else {
            loginResult.value.roleIds.forEach { roleId ->
                if (roleId == message.takenContact.roleId)
                    return true
            }
        }
        return false
    }

    /**
     * The thread's recipients excluding the account's own contact.
     */
    fun getRecipientsList() = thread.value.getRecipientsList(account.contactId)
    /**
     * The thread's roles that appear among the logged-in user's role ids.
     */
    fun getUserRolesInList() = thread.value.getUserRoles(loginResult.value.roleIds)

    companion object {
        // Builds a factory that creates a ThreadViewModel from these arguments for whatever class
        // is requested, casting it to T unchecked.
        fun factory(
            account: Account,
            thread: MessageThread,
            threadsRepo: ThreadsRepo,
            recipientsRepo: RecipientsRepo,
            contactImageRepo: ContactImageRepo,
            attachmentRepo: AttachmentRepo,
            navigateToForwardMessage: (
                message: String,
                attachmentData: List<ForwardMsmAttachmentData>,
                replyToContact: ThreadContact?,
                sendMessageFromList: List<SendMessageFrom>
            ) -> Unit,
            loginResult: MutableStateFlow<LoginResult>,
            setIntentTimestamp: () -> Unit
        ) = object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return ThreadViewModel(
                    account,
                    thread,
                    threadsRepo,
                    recipientsRepo,
                    contactImageRepo,
                    attachmentRepo,
                    navigateToForwardMessage,
                    loginResult,
                    setIntentTimestamp
                ) as T
            }
        }
    }
}
