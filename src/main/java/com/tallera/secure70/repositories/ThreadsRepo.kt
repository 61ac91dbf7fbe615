/*
 * Wraps the thread and message endpoints of ThreadsService: each public method builds a request
 * body, gets a call from the service and hands it to the shared RequestQueue with success and
 * error handlers. Pages of threads from getThreads are merged into the threads state flow, kept
 * sorted by newest message, and addThread also writes to it. The sending methods number the
 * attachments they are given before building the request, changing those objects. Other results
 * are not stored here; they go to the callers' handlers, or to the built-in handlers in
 * deliverReadReceipts.
 */
package com.tallera.secure70.repositories

import com.tallera.common.constants.THREAD_DOWNLOAD_COUNT
import com.tallera.common.enums.Priority
import com.tallera.common.enums.ResultCodes
import com.tallera.common.enums.ThreadTypes
import com.tallera.secure70.models.ForwardMsmAttachment
import com.tallera.secure70.models.MsmAttachment
import com.tallera.secure70.models.NewMsmAttachment
import com.tallera.secure70.models.SelectedRecipientsList
import com.tallera.secure70.networking.base.RequestQueue
import com.tallera.secure70.networking.requestClasses.AttachmentCopy
import com.tallera.secure70.networking.requestClasses.GetMessageInfoRequestBody
import com.tallera.secure70.networking.requestClasses.GetMessagesRequestBody
import com.tallera.secure70.networking.requestClasses.GetThreadsRequestBody
import com.tallera.secure70.networking.requestClasses.MessageIdsRequestBody
import com.tallera.secure70.networking.requestClasses.MsgIdsRequestBody
import com.tallera.secure70.networking.requestClasses.NewThreadRequestBody
import com.tallera.secure70.networking.requestClasses.ReplyThreadRequestBody
import com.tallera.secure70.networking.requestClasses.SendAttachment
import com.tallera.secure70.networking.requestClasses.ThreadIdsRequestBody
import com.tallera.secure70.networking.resultClasses.GetMessageInfoResult
import com.tallera.secure70.networking.resultClasses.GetMessagesResult
import com.tallera.secure70.networking.resultClasses.GetThreadsResult
import com.tallera.secure70.networking.resultClasses.MessageThread
import com.tallera.secure70.networking.resultClasses.NewThreadResult
import com.tallera.secure70.networking.resultClasses.ReplyThreadResult
import com.tallera.secure70.networking.resultClasses.ResultCodeResult
import com.tallera.secure70.networking.services.ThreadsService
import com.tallera.secure70.networking.utils.MsmCallback.MsmError
import com.tallera.secure70.networking.utils.MsmCallback.Success
import kotlinx.coroutines.flow.MutableStateFlow

class ThreadsRepo(private val requestQueue: RequestQueue) {
    /**
     * This class always assigns a new list instead of changing the current one in place, so each
     * update emits to collectors.
     */
    val threads = MutableStateFlow(ArrayList<MessageThread>())

    /**
     * Created once from the queue and reused for every request below.
     */
    private val threadsService: ThreadsService = requestQueue.createService(ThreadsService::class.java)
    /**
     * Asks for up to THREAD_DOWNLOAD_COUNT threads from startingThreadId, passing false in the
     * slot that getMessages fills from showLoading; the result is merged by onThreadsSuccess.
     */
    fun getThreads(startingThreadId: Int, onError: MsmError, onThreadsComplete: (List<Int>) -> Unit) {
        val call = threadsService.getThreads(GetThreadsRequestBody(startingThreadId, THREAD_DOWNLOAD_COUNT))
        requestQueue.addToQueue(onThreadsSuccess(onThreadsComplete), onError, call, false)
    }

    private fun onThreadsSuccess(onThreadsComplete: (List<Int>) -> Unit) = object: Success<GetThreadsResult> {
        override fun onSuccess(result: GetThreadsResult) {
            // Keeps only results that are not equal to a held thread: threads with new ids, or
            // changed copies of known ones. Unchanged threads are dropped.
            val list = result.threads.filter {
                it !in threads.value
            }
            // Example: held [1, 2] and result [2', 3], where 2' is a changed copy of 2, give list
            // [2', 3]; the swap yields [1, 2'], the append yields [1, 2', 3], and the callback
            // gets ids [2, 3].
            threads.value = threads.value.map {
                list.find { newThread -> newThread.threadId == it.threadId } ?: it
            } as ArrayList<MessageThread>
            // After the swap, only threads with an unseen threadId remain absent, so this appends
            // just those. Assigning a new list notifies collectors.
            threads.value = ArrayList(threads.value + list.filter {
                it !in threads.value
            })
            // Newest latestMessage.takenStamp first, so threads with recent activity lead the
            // list.
            threads.value = ArrayList(threads.value.sortedByDescending {
                it.latestMessage.takenStamp
            })
            // Unchanged threads are left out, so an empty id list means the page held nothing new.
            onThreadsComplete(list.map { it.threadId })
        }
    }

    fun addThread(thread: MessageThread) {
        // Assigning a new list notifies collectors; order is restored on the next fetch.
        threads.value = ArrayList(threads.value).apply { add(thread) }
    }

    /**
     * Only sends the request; the threads flow is not changed here, so callers update it
     * themselves if needed.
     */
    fun deleteThreads(threadIds: List<Int>, onError: MsmError, onThreadsComplete: Success<ResultCodeResult>) {
        val call = threadsService.deleteThreads(ThreadIdsRequestBody(threadIds))
        requestQueue.addToQueue(onThreadsComplete, onError, call, true)
    }

    fun undeleteThreads(threadIds: List<Int>, onError: MsmError, onThreadsComplete: Success<ResultCodeResult>) {
        val call = threadsService.undeleteThreads(ThreadIdsRequestBody(threadIds))
        requestQueue.addToQueue(onThreadsComplete, onError, call, true)
    }

    fun newThread(
        roleId: Int?,
        threadType: ThreadTypes,
        subject: String,
        message: String,
        recipientsList: SelectedRecipientsList,
        contactNames: List<String>,
        priority: Priority,
        attachmentsList: List<MsmAttachment>,
        onMessageSent: Success<NewThreadResult>,
        onMessageError: MsmError,
    ) {
        val contactIDs = recipientsList.contactIdList
        val groupIDs = recipientsList.roleIdList
        // Attachment ids are the positions in the full attachment list
        val newAttachments = attachmentsList.filterIsInstance<NewMsmAttachment>().map { newMsmAttachment ->
            newMsmAttachment.attachmentId = attachmentsList.indexOf(newMsmAttachment)
            SendAttachment(newMsmAttachment.attachmentId, newMsmAttachment.name, newMsmAttachment.fileSizeKb.toInt(), newMsmAttachment.fileType.ordinal, 0)
        }.ifEmpty { null }
        // Forwarded attachments are not uploaded again; they are sent as their source messageId
        // and attachmentId plus their position in attachmentsList.
        val attachmentCops = attachmentsList.filterIsInstance<ForwardMsmAttachment>().map { forwardMsmAttachment ->
            AttachmentCopy(forwardMsmAttachment.messageId, forwardMsmAttachment.attachmentId, attachmentsList.indexOf(forwardMsmAttachment))
        }.ifEmpty { null }
        // A null roleId is sent as -1. Enums go out as ordinals, so reordering their constants
        // changes the values sent.
        val newThreadRequestBody = NewThreadRequestBody(roleId ?: -1, threadType.ordinal, subject, priority.ordinal, message, contactIDs, contactNames, groupIDs, newAttachments, attachmentCops)
        val call = threadsService.newThread(newThreadRequestBody)
        requestQueue.addToQueue(onMessageSent, onMessageError, call, true)
    }

    fun replyThread(
        roleId: Int?,
        threadId: Int,
        message: String,
        priority: Priority,
        attachmentsList: List<NewMsmAttachment>,
        onMessageSent: Success<ReplyThreadResult>,
        onMessageError: MsmError,
    ) {
        // Replies number their attachments 0 to n-1 in list order. Unlike newThread, an empty list
        // is sent as empty, not as null.
        attachmentsList.forEachIndexed { index, newMsmAttachment -> newMsmAttachment.attachmentId = index }
        val newAttachments = attachmentsList.map {
            SendAttachment(it.attachmentId, it.name, it.fileSizeKb.toInt(), it.fileType.ordinal, 0)
        }
        val newThreadRequestBody = ReplyThreadRequestBody(roleId ?: -1, threadId, priority.ordinal, message, newAttachments)
        val call = threadsService.replyThread(newThreadRequestBody)
        requestQueue.addToQueue(onMessageSent, onMessageError, call, true)
    }

    /**
     * showLoading is passed straight to the queue, unlike the other methods, which fix that flag.
     */
    fun getMessages(threadId: Int, startingMessageId: Int, messageCount: Int, showLoading: Boolean, onError: MsmError, onSuccess: Success<GetMessagesResult>) {
        val messages = threadsService.getMessages(GetMessagesRequestBody(threadId, startingMessageId, messageCount))
        requestQueue.addToQueue(onSuccess, onError, messages, showLoading)
    }

    fun deleteMessages(messageIds: List<Int>, onError: MsmError, onSuccess: Success<ResultCodeResult>) {
        val call = threadsService.deleteMessages(MsgIdsRequestBody(messageIds))
        requestQueue.addToQueue(onSuccess, onError, call, true)
    }

    fun undeleteMessages(messageIds: List<Int>, onError: MsmError, onSuccess: Success<ResultCodeResult>) {
        val call = threadsService.undeleteMessages(MsgIdsRequestBody(messageIds))
        requestQueue.addToQueue(onSuccess, onError, call, true)
    }

    /**
     * Sends a receipt for a single message. Success is ignored and the flag is false.
     */
    fun deliverReadReceipts(messageId: Int) {
        val call = threadsService.deliverReadReceipts(MessageIdsRequestBody(listOf(messageId)))
        requestQueue.addToQueue(object: Success<ResultCodeResult>{ override fun onSuccess(result: ResultCodeResult) {} }, object:
            MsmError{
            // Returns true only for ContactDoesNotBelongToRole and false for every other code.
            override fun resultCodeError(it: ResultCodes): Boolean {
                return it == ResultCodes.ContactDoesNotBelongToRole
            }
        }, call, false)
    }

    fun markAsComplete(messageIds: List<Int>, onError: MsmError, onSuccess: Success<ResultCodeResult>) {
        val call = threadsService.markAsComplete(MessageIdsRequestBody(messageIds))
        requestQueue.addToQueue(onSuccess, onError, call, true)
    }

    fun getMessageInfo(msgId: Int, onSuccess: Success<GetMessageInfoResult>) {
        val messageInfos = threadsService.getMessageInfos(GetMessageInfoRequestBody(msgId))
        // No error handler is given, so failures are left to whatever the queue does with a null
        // handler.
        requestQueue.addToQueue(onSuccess, null, messageInfos, true)

    }
}
