/*
 * Sends thread and message operations to the server for one account and keeps a local list of its
 * threads. Each public method builds a request object carrying the account's license and hands it
 * to the shared RequestQueue with addToQueue; results come back through the caller's callbacks.
 * The threads flow is written only by the getThreads success handler and by addThread. Deleting,
 * undeleting and sending messages leave that list unchanged, so callers must refetch or call
 * addThread to reflect those changes.
 */
package com.tallera.secure67.repositories

import com.tallera.common.constants.ONE_MB
import com.tallera.common.constants.THREAD_DOWNLOAD_COUNT
import com.tallera.common.enums.Priority
import com.tallera.common.enums.ResultCodes
import com.tallera.common.enums.ThreadTypes
import com.tallera.common.models.Account
import com.tallera.secure67.models.NewMsmAttachment
import com.tallera.secure67.networking.base.RequestQueue
import com.tallera.secure67.networking.requests.DeleteMessages
import com.tallera.secure67.networking.requests.DeleteThreads
import com.tallera.secure67.networking.requests.DeliverReadReceipts
import com.tallera.secure67.networking.requests.ForwardMessage
import com.tallera.secure67.networking.requests.GetMessageInfo
import com.tallera.secure67.networking.requests.GetMessages
import com.tallera.secure67.networking.requests.GetThreads
import com.tallera.secure67.networking.requests.MarkAsComplete
import com.tallera.secure67.networking.requests.NewThread
import com.tallera.secure67.networking.requests.ReplyThread
import com.tallera.secure67.networking.requests.UndeleteMessages
import com.tallera.secure67.networking.requests.UndeleteThreads
import com.tallera.secure67.networking.responseClasses.EmptyResult
import com.tallera.secure67.networking.responseClasses.GetMessageInfoResult
import com.tallera.secure67.networking.responseClasses.GetMessagesResult
import com.tallera.secure67.networking.responseClasses.GetThreadsResult
import com.tallera.secure67.networking.responseClasses.MsmThread
import com.tallera.secure67.networking.responseClasses.NewThreadResult
import com.tallera.secure67.networking.responseClasses.ReplyThreadResult
import com.tallera.secure67.networking.utils.MsmCallback
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * The account supplies the license sent with every request, and the requestQueue is shared by all
 * requests built here.
 */
class ThreadsRepo(
    val account: Account,
    private val requestQueue: RequestQueue
) {
    /**
     * Observable list of known threads, sorted newest first after each getThreads merge. Every
     * write assigns a new ArrayList instead of changing the current one in place.
     */
    val threads = MutableStateFlow<ArrayList<MsmThread>>(arrayListOf())

    /**
     * Fetches one page of THREAD_DOWNLOAD_COUNT threads starting at startingThreadId, without the
     * global loading indicator. On success the page is merged into threads and onThreadsComplete
     * gets the changed ids. On error, only hideLoadingSpinner runs.
     */
    fun getThreads(
        startingThreadId: Int,
        onThreadsComplete: (List<Int>) -> Unit,
        hideLoadingSpinner: () -> Unit
    ) {
        GetThreads(
            requestQueue = requestQueue,
            onSuccess = onThreadsSuccess(
                onThreadsComplete = onThreadsComplete
            ),
            onError = object : MsmCallback.MsmError {
                // Returns false after hiding the spinner. The queue's handling of that return
                // value is defined outside this class.
                override fun resultCodeError(result: ResultCodes): Boolean {
                    hideLoadingSpinner()
                    return false
                }
            },
            showLoading = false,
            license = account.license,
            startingThreadId = startingThreadId,
            threadCount = THREAD_DOWNLOAD_COUNT
        ).addToQueue()
    }

    /**
     * Builds the success callback so that getThreads can pass in its own completion lambda.
     */
    private fun onThreadsSuccess(onThreadsComplete: (List<Int>) -> Unit) = object : MsmCallback.Success<GetThreadsResult> {
        override fun onSuccess(result: GetThreadsResult) {
            // Replace known threads with their updated versions, append unknown ones, then sort newest first
            val newThreads = result.data.threads.filter { it !in threads.value }
            // Swaps each known thread for the first fetched thread with the same id. Continuing
            // the example, the list becomes [A', B].
            threads.value = ArrayList(
                threads.value.map { existingThread ->
                    newThreads.firstOrNull { thread ->
                        thread.threadId == existingThread.threadId
                    } ?: existingThread
                }
            )
            // Replaced threads are already in the list, so only threads with unseen ids are
            // appended. Assigning a new list makes the flow emit.
            threads.value = ArrayList(threads.value + newThreads.filter { it !in threads.value })
            // Continuing the example, C is appended to give [A', B, C], and this step orders the
            // list by the latest message's takenStamp, newest first. The list is written three
            // times in a row, so a collector may see an unsorted intermediate list.
            threads.value = ArrayList(
                threads.value.sortedByDescending { it.latestMessage.takenStamp }
            )
            // Reports ids of both updated and brand-new threads, [1, 3] in the example. Unchanged
            // threads are left out.
            onThreadsComplete(newThreads.map { it.threadId })
        }
    }

    fun addThread(thread: MsmThread) {
        // Copies before adding so the flow receives a different list. The thread goes at the end
        // with no sorting or duplicate-id check, so it stays there until the next getThreads merge
        // re-sorts.
        threads.value = ArrayList(threads.value).apply { add(thread) }
    }

    /**
     * Sends the delete with the loading indicator and no error callback. The local threads list is
     * not changed here.
     */
    fun deleteThreads(threadIds: List<Int>, onThreadsComplete: MsmCallback.Success<EmptyResult>) {
        DeleteThreads(
            onSuccess = onThreadsComplete,
            onError = null,
            requestQueue = requestQueue,
            showLoading = true,
            license = account.license,
            threadIDs = threadIds
        ).addToQueue()
    }

    /**
     * Mirror of deleteThreads for restoring threads. The local list is again left as is.
     */
    fun undeleteThreads(threadIds: List<Int>, onThreadsComplete: MsmCallback.Success<EmptyResult>) {
        UndeleteThreads(
            onSuccess = onThreadsComplete,
            onError = null,
            requestQueue = requestQueue,
            showLoading = true,
            license = account.license,
            threadIDs = threadIds
        ).addToQueue()
    }

    /**
     * Starts a new thread. Attachment fields are sent as parallel lists built in the same order,
     * so index i in each list describes the same attachment. Priority and file type are sent as
     * enum ordinals, so reordering those enums changes the values the server receives. With no
     * attachments, every list is empty and attachmentsSize is zero.
     */
    fun newMessage(
        threadType: ThreadTypes,
        subject: String,
        message: String,
        contactIds: List<Int>,
        contactNames: List<String>,
        priority: Priority,
        attachmentsList: List<NewMsmAttachment>,
        onMessageSent: MsmCallback.Success<NewThreadResult>,
        onMessageError: MsmCallback.MsmError
    ) {
        NewThread(
            onSuccess = onMessageSent,
            onError = onMessageError,
            requestQueue = requestQueue,
            showLoading = true,
            license = account.license,
            threadType = threadType.value,
            subject = subject,
            message = message,
            contactIDs = contactIds,
            contactNames = contactNames,
            priority = priority.ordinal,
            attachmentFileNames = attachmentsList.map { it.name }.toList(),
            base64attachmentThumbnails = attachmentsList.map { it.base64Thumbnail }.toList(),
            base64attachmentFiles = attachmentsList.map { it.uri }.toList(),
            fileTypes = attachmentsList.map { it.fileType.ordinal }.toList(),
            attachmentsSize = (attachmentsList.sumOf { it.fileSize } / ONE_MB)
        ).addToQueue()
    }

    /**
     * Same request shape as newMessage, plus copyAttachmentIds, which are sent alongside the newly
     * supplied attachments.
     */
    fun forwardMessage(
        threadType: ThreadTypes,
        subject: String,
        message: String,
        contactIds: List<Int>,
        contactNames: List<String>,
        priority: Priority,
        attachmentsList: List<NewMsmAttachment>,
        copyAttachmentIds: List<Int>,
        onMessageSent: MsmCallback.Success<NewThreadResult>,
        onMessageError: MsmCallback.MsmError
    ) {
        ForwardMessage(
            onSuccess = onMessageSent,
            onError = onMessageError,
            requestQueue = requestQueue,
            showLoading = true,
            license = account.license,
            threadType = threadType.value,
            subject = subject,
            message = message,
            contactIDs = contactIds,
            contactNames = contactNames,
            priority = priority.ordinal,
            attachmentFileNames = attachmentsList.map { it.name }.toList(),
            base64attachmentThumbnails = attachmentsList.map { it.base64Thumbnail }.toList(),
            base64attachmentFiles = attachmentsList.map { it.uri }.toList(),
            fileTypes = attachmentsList.map { it.fileType.ordinal }.toList(),
            copyAttachmentIds = copyAttachmentIds,
            attachmentsSize = (attachmentsList.sumOf { it.fileSize } / ONE_MB)
        ).addToQueue()
    }

    /**
     * Replies within an existing thread, so only the thread id is sent, with no subject, contacts
     * or thread type. Attachments are encoded as in newMessage.
     */
    fun replyMessage(
        threadId: Int,
        message: String,
        priority: Priority,
        attachmentsList: List<NewMsmAttachment>,
        onMessageSent: MsmCallback.Success<ReplyThreadResult>,
        onMessageError: MsmCallback.MsmError
    ) {
        ReplyThread(
            onSuccess = onMessageSent,
            onError = onMessageError,
            requestQueue = requestQueue,
            showLoading = true,
            license = account.license,
            threadID = threadId,
            message = message,
            priority = priority.ordinal,
            attachmentFileNames = attachmentsList.map { it.name }.toList(),
            base64attachmentThumbnails = attachmentsList.map { it.base64Thumbnail }.toList(),
            base64attachmentFiles = attachmentsList.map { it.uri }.toList(),
            fileTypes = attachmentsList.map { it.fileType.ordinal }.toList(),
            attachmentsSize = (attachmentsList.sumOf { it.fileSize } / ONE_MB)
        ).addToQueue()
    }

    /**
     * Pages messages of one thread from startingMessageId. Arguments are positional, so their
     * order must match the GetMessages constructor. No error callback is given.
     */
    fun getMessages(
        threadId: Int,
        startingMessageId: Int,
        messageCount: Int,
        showLoading: Boolean,
        success: MsmCallback.Success<GetMessagesResult>
    ) {
        GetMessages(
            requestQueue,
            success,
            null,
            showLoading,
            account.license,
            threadId,
            startingMessageId,
            messageCount
        ).addToQueue()
    }

    /**
     * Deletes the given messages with the loading indicator. Errors are not reported to the
     * caller.
     */
    fun deleteMessages(
        messageIds: List<Int>,
        success: MsmCallback.Success<EmptyResult>
    ) {
        DeleteMessages(
            onSuccess = success,
            onError = null,
            requestQueue = requestQueue,
            showLoading = true,
            license = account.license,
            msgIDs = messageIds
        ).addToQueue()
    }

    /**
     * Reverses deleteMessages for the same ids. Errors are again not reported to the caller.
     */
    fun undeleteMessages(
        messageIds: List<Int>,
        success: MsmCallback.Success<EmptyResult>
    ) {
        UndeleteMessages(
            onSuccess = success,
            onError = null,
            requestQueue = requestQueue,
            showLoading = true,
            license = account.license,
            msgIDs = messageIds
        ).addToQueue()
    }

    /**
     * Fire-and-forget receipt for a single message. It is wrapped in a one-element list, shows no
     * loading indicator and has a success callback that does nothing.
     */
    fun deliverReadReceipts(
        messageId: Int
    ) {
        DeliverReadReceipts(
            onSuccess = object : MsmCallback.Success<EmptyResult> {
                override fun onSuccess(result: EmptyResult) {
                }
            },
            onError = null,
            requestQueue = requestQueue,
            showLoading = false,
            license = account.license,
            messageIDs = listOf(messageId)
        ).addToQueue()
    }

    /**
     * Marks messages complete with the loading indicator. Only success is reported back.
     */
    fun markAsComplete(
        messageIds: List<Int>,
        success: MsmCallback.Success<EmptyResult>
    ) {
        MarkAsComplete(
            onSuccess = success,
            onError = null,
            requestQueue = requestQueue,
            showLoading = true,
            license = account.license,
            messageIDs = messageIds
        ).addToQueue()
    }

    /**
     * Requests details for a single message. The result reaches only the success callback.
     */
    fun getMessageInfo(
        msgId: Int,
        success: MsmCallback.Success<GetMessageInfoResult>
    ) {
        GetMessageInfo(
            onSuccess = success,
            onError = null,
            requestQueue = requestQueue,
            showLoading = true,
            license = account.license,
            msgID = msgId
        ).addToQueue()
    }
}
