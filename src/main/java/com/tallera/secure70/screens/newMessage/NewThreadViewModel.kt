/*
 * Backs the new-thread compose screen by holding the draft as Compose state: recipients from the
 * shared SelectedRecipientsList plus typed-in names, subject, thread type, priority, chosen sender
 * and attachments. sendMessage checks the recipients and asks ThreadsRepo to create the thread.
 * Its success callback uploads the newly added attachments against the returned message id, then
 * registers the thread and navigates to it. Forwarded attachments arrive asynchronously through
 * addForwardAttachments, with photos and videos waiting on a thumbnail lookup. The companion
 * factory builds the model from the caller's dependencies.
 */
package com.tallera.secure70.screens.newMessage

import android.graphics.Bitmap
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.tallera.common.enums.FileTypes
import com.tallera.common.enums.Priority
import com.tallera.common.enums.ThreadTypes
import com.tallera.common.models.DialogButton
import com.tallera.common.models.MsmDialogState
import com.tallera.secure70.composables.sortedCircles
import com.tallera.secure70.controllers.ComposeMessageController
import com.tallera.secure70.controllers.ContactImageController
import com.tallera.secure70.controllers.ContactsColumnController
import com.tallera.secure70.models.Circle
import com.tallera.secure70.models.ForwardMsmAttachment
import com.tallera.secure70.models.ForwardMsmAttachmentData
import com.tallera.secure70.models.MsmAttachment
import com.tallera.secure70.models.NewMsmAttachment
import com.tallera.secure70.models.SelectedRecipientsList
import com.tallera.secure70.models.SendMessageFrom
import com.tallera.secure70.networking.resultClasses.LoginResult
import com.tallera.secure70.networking.resultClasses.NewThreadResult
import com.tallera.secure70.networking.resultClasses.getUserRoles
import com.tallera.secure70.networking.utils.MsmCallback
import com.tallera.secure70.networking.utils.messageErrorHandler
import com.tallera.secure70.repositories.AttachmentRepo
import com.tallera.secure70.repositories.ContactImageRepo
import com.tallera.secure70.repositories.RecipientsRepo
import com.tallera.secure70.repositories.ThreadsRepo
import com.tallera.secure70.screens.roleDetails.RoleDetailsController
import java.io.File
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/**
 * sendFromContact and sendFromRoleIds limit who the message may be sent as; when both are null
 * every role the user holds and the user's own contact are offered.
 */
class NewThreadViewModel(
    override val loginResult: MutableStateFlow<LoginResult>,
    override val recipientsRepo: RecipientsRepo,
    override val contactImageRepo: ContactImageRepo,
    val threadsRepo: ThreadsRepo,
    override val selectedRecipients: SelectedRecipientsList,
    val navigateToThread: (Int) -> Unit,
    val attachmentRepo: AttachmentRepo,
    private val sendFromContact: Boolean?,
    private val sendFromRoleIds: List<Int>?,
) : ViewModel(),
    ComposeMessageController,
    ContactImageController,
    ContactsColumnController,
    RoleDetailsController {
    override val contactsList = recipientsRepo.contactsList
    /**
     * Must stay declared above sendMessageFromList, because Kotlin initialises properties in order
     * and initializeSendFromList reads rolesList during construction.
     */
    override val rolesList = recipientsRepo.getRolesListFlow(viewModelScope)
    override val newMessagePriority = mutableStateOf(Priority.Normal)
    override val canReplyMessage = true
    val dialogState = MsmDialogState()
    override val sendMessageFromList = initializeSendFromList()
    /**
     * Defaults to the last entry. In the unrestricted case that is the user's own contact,
     * appended after the roles; with an empty list it is null.
     */
    override val currentSender: MutableState<SendMessageFrom?> = mutableStateOf(sendMessageFromList.lastOrNull())
    override val attachmentsList = mutableStateListOf<MsmAttachment>()
    val names = mutableStateListOf<String>()
    val threadType = mutableStateOf(ThreadTypes.NORMAL_THREAD)
    val subject = mutableStateOf("")
    /**
     * Read once at construction, so later emissions of loginResult do not change this value or
     * maxContactsPerThread, unlike the live reads in sendMessage.
     */
    override val userContactId = loginResult.value.value.contactId
    val maxContactsPerThread = loginResult.value.configuration.maxContactsPerThread

    val contactsLoading: MutableStateFlow<Boolean> = recipientsRepo.loading

    override val isRefreshing = mutableStateOf(false)

    fun setThreadType(value: ThreadTypes) {
        threadType.value = value
    }

    fun setSubject(value: String) {
        subject.value = value
    }

    /**
     * Restricted branch example: the user holds roles 3 and 5, sendFromRoleIds is [3] and
     * sendFromContact is false, which gives [Role(3)]. A null sendFromRoleIds becomes listOf(null)
     * so the sum stays a list, and filterNotNull removes that placeholder and a null contact.
     */
    private fun initializeSendFromList(): List<SendMessageFrom> = if (sendFromRoleIds == null && sendFromContact == null) {
        rolesList.getUserRoles(loginResult.value.roleIds).map {
            SendMessageFrom.Role(it.roleId, it.roleName)
        } + SendMessageFrom.Contact(loginResult.value.value.contactId, loginResult.value.value.name)
    } else {
        val roles = sendFromRoleIds?.let {
            rolesList.getUserRoles(loginResult.value.roleIds)
                .filter { it.roleId in sendFromRoleIds }
                .map { SendMessageFrom.Role(it.roleId, it.roleName) }
        } ?: listOf(null)
        val contact = if (sendFromContact == true) {
            SendMessageFrom.Contact(loginResult.value.contactId, loginResult.value.name)
        } else {
            null
        }
        (roles + contact).filterNotNull()
    }

    /**
     * Runs inside a single coroutine. Photos and videos are added from the getThumbnail callback
     * with the bitmap it supplies; every other type is added at once without a thumbnail.
     */
    fun addForwardAttachments(forwardAttachments: List<ForwardMsmAttachmentData>, setSnackbar: (String) -> Unit) {
        viewModelScope.launch {
            forwardAttachments.forEach { attachmentData ->
                if (attachmentData.fileType == FileTypes.VIDEO || attachmentData.fileType == FileTypes.PHOTO) {
                    attachmentRepo.getThumbnail(
                        attachmentId = attachmentData.attachmentId,
                        messageId = attachmentData.messageId,
                        setThumbnail = { makeAddForwardAttachment(attachmentData, it, setSnackbar) },
                    )
                } else {
                    makeAddForwardAttachment(attachmentData, null, setSnackbar)
                }
            }
        }
    }

    private fun makeAddForwardAttachment(
        attachmentData: ForwardMsmAttachmentData,
        thumbnail: Bitmap?,
        setSnackbar: (String) -> Unit,
    ) {
        // A photo or video comes back twice (first without its thumbnail): the later copy replaces the first
        attachmentsList.removeAll { it is ForwardMsmAttachment && it.messageId == attachmentData.messageId && it.attachmentId == attachmentData.attachmentId }
        // Copies the forwarded data field by field, with fileSize going into fileSizeKb unchanged.
        // setSnackbar is handed on to tryAddAttachmentToList.
        addForwardAttachment(
            ForwardMsmAttachment(
                attachmentId = attachmentData.attachmentId,
                fileSizeKb = attachmentData.fileSize,
                fileType = attachmentData.fileType,
                thumbnail = thumbnail,
                name = attachmentData.name,
                messageId = attachmentData.messageId,
            ),
            setSnackbar,
        )
    }

    /**
     * Fetches a thumbnail for an attachment of an existing message and hands it to the caller's
     * callback, leaving attachmentsList untouched.
     */
    fun setThumbnailImage(
        attachId: Int,
        messageId: Int,
        setThumbnail: (Bitmap?) -> Unit,
    ) {
        viewModelScope.launch {
            attachmentRepo.getThumbnail(
                attachmentId = attachId,
                messageId = messageId,
                setThumbnail = setThumbnail,
            )
        }
    }

    /**
     * Forwarded attachments go through the same tryAddAttachmentToList path as any other
     * attachment.
     */
    private fun addForwardAttachment(attachment: ForwardMsmAttachment, setSnackbar: (String) -> Unit) {
        tryAddAttachmentToList(attachment, setSnackbar)
    }

    /**
     * The checks run in order and the first one that fails shows a dialog and returns without
     * sending. Typed names count only for the empty check: with no selected recipients but one
     * name, the message is sent.
     */
    override fun sendMessage(message: String, roleId: Int?, onComplete: () -> Unit) {
        if (selectedRecipients.isEmpty() && names.isEmpty()) {
            dialogState.setDialog(
                "ERROR",
                "Cannot send message with no contacts selected.",
                null,
                DialogButton("Ok", onClick = dialogState::dismiss),
            )
        } else if (selectedRecipients.size == 1 && selectedRecipients.roleIdList.contains(roleId)) {
            // Blocks the case where the only selected recipient is the very role the message is
            // being sent from.
            dialogState.setDialog(
                "ERROR",
                "You may not send a message to your current role. If you would like to message your current role, please send the message from your individual user",
                null,
                DialogButton("Ok", onClick = dialogState::dismiss),
            )
        } else if (loginResult.value.configuration.maxContactsPerThread > 0 &&
            selectedRecipients.size > loginResult.value.configuration.maxContactsPerThread
        ) {
            dialogState.setDialog(
                "Maximum number of contacts per thread reached.",
                "Your Administrator has a maximum of ${loginResult.value.configuration.maxContactsPerThread} contact per thread. Please remove contacts before delivering.",
                null,
                DialogButton("Ok", onClick = dialogState::dismiss),
            )
        } else {
            // The live attachmentsList is passed both here and to onMessageSent, so the success
            // callback matches against the same list that was sent.
            threadsRepo.newThread(
                roleId = roleId,
                threadType = threadType.value,
                subject = subject.value,
                message = message,
                recipientsList = selectedRecipients,
                contactNames = names,
                priority = newMessagePriority.value,
                attachmentsList = attachmentsList,
                onMessageSent = onMessageSent(onComplete, attachmentsList),
                onMessageError = messageErrorHandler(dialogState),
            )
        }
    }

    private fun onMessageSent(
        onComplete: () -> Unit,
        attachmentsList: SnapshotStateList<MsmAttachment>,
    ): MsmCallback.Success<NewThreadResult> = object : MsmCallback.Success<NewThreadResult> {
        // Each attachment the server returns with the latest message is matched to a local one by
        // attachment id. Only NewMsmAttachment matches are uploaded; forwarded attachments and ids
        // with no match are skipped.
        override fun onSuccess(threadResult: NewThreadResult) {
            // Upload each newly added attachment that the server accepted with the new message
            threadResult.value.latestMessage.attachments.forEach { attachment ->
                val match = attachmentsList.firstOrNull { it.attachmentId == attachment.attachId }
                if (match is NewMsmAttachment) {
                    sendAttachment(match, threadResult.value.latestMessage.messageId)
                }
            }
            // Runs after the uploads have been started, and before the thread is added to the
            // repository and the screen navigates to its threadId.
            onComplete.invoke()
            threadsRepo.addThread(threadResult.value)
            navigateToThread(threadResult.value.threadId)
        }
    }

    private fun sendAttachment(
        attachment: NewMsmAttachment,
        messageId: Int,
    ) {
        // The file and its thumbnail are both sent under the message id of the newly created
        // message.
        attachmentRepo.newAttachment(attachment, messageId)
        attachmentRepo.newAttachmentThumbnail(attachment, messageId)
    }

    fun setFile(
        attachmentId: Int,
        fileName: String,
        fileSize: Long,
        setFileState: (File?) -> Unit,
    ) {
        // dialogState is passed so that getFile can show its own dialogs on this screen.
        attachmentRepo.getFile(
            attachmentId = attachmentId,
            fileName = fileName,
            messageId = 0,
            fileSize = fileSize,
            setFileState = setFileState,
            dialogState = dialogState,
        )
    }

    /**
     * Because of collectAsState, the calling composable recomposes and the circles are sorted
     * again whenever roles, contacts, the default circle name or the circles list emit.
     */
    @Composable
    fun getSortedCircles(): List<Circle> = sortedCircles(
        rolesList.collectAsState().value.map { it.roleId },
        contactsList.collectAsState().value.map { it.contactId },
        userContactId,
        recipientsRepo.defaultCircleName.collectAsState().value,
        recipientsRepo.circlesList.collectAsState().value,
    )

    /**
     * Selection state lives in the shared SelectedRecipientsList, so the change is visible to
     * every holder of that list.
     */
    fun toggleContactIdSelected(contactId: Int) {
        selectedRecipients.toggleContactIdSelected(contactId)
    }

    /**
     * A name is added only when absent, so names never holds duplicates; a second toggle removes
     * the name.
     */
    fun toggleContactNameSelected(name: String) {
        if (names.contains(name)) {
            names.remove(name)
        } else {
            names.add(name)
        }
    }

    /**
     * Clears only the selected ids; typed names in names are kept.
     */
    fun removeAllSelected() {
        selectedRecipients.clear()
    }

    companion object {
        /**
         * The caller's selectedContactIds becomes the model's selectedRecipients.
         */
        fun factory(
            loginResult: MutableStateFlow<LoginResult>,
            recipientsRepo: RecipientsRepo,
            contactImageRepo: ContactImageRepo,
            threadsRepo: ThreadsRepo,
            selectedContactIds: SelectedRecipientsList,
            navigateToThread: (Int) -> Unit,
            attachmentRepo: AttachmentRepo,
            sendFromContact: Boolean?,
            sendFromRoleIds: List<Int>?,
        ) = object : ViewModelProvider.Factory {
            // Returns a NewThreadViewModel whatever modelClass is requested; the unchecked cast to
            // T is why the warning is suppressed.
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = NewThreadViewModel(
                loginResult = loginResult,
                recipientsRepo = recipientsRepo,
                contactImageRepo = contactImageRepo,
                threadsRepo = threadsRepo,
                selectedRecipients = selectedContactIds,
                navigateToThread = navigateToThread,
                attachmentRepo = attachmentRepo,
                sendFromContact = sendFromContact,
                sendFromRoleIds = sendFromRoleIds,
            ) as T
        }
    }
}
