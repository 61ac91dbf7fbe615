/*
 * Keeps one account's thread list in a state flow and sends every thread and message operation for
 * that account through the shared request queue. Each public method builds a request object, gives
 * it the account's license and the caller's callbacks, and calls addToQueue. Results come back
 * only through those callbacks. Only getThreads, through its success handler, and addThread change
 * the held list, and both replace the list object rather than changing it in place.
 */
package com.tallera.secure68.repositories

import com.tallera.common.constants.ONE_MB
import com.tallera.common.constants.THREAD_DOWNLOAD_COUNT
import com.tallera.common.enums.Priority
import com.tallera.common.enums.ResultCodes
import com.tallera.common.enums.ThreadTypes
import com.tallera.common.models.Account
import com.tallera.secure68.models.NewMsmAttachment
import com.tallera.secure68.networking.base.RequestQueue
import com.tallera.secure68.networking.requests.DeleteMessages
import com.tallera.secure68.networking.requests.DeleteThreads
import com.tallera.secure68.networking.requests.DeliverReadReceipts
import com.tallera.secure68.networking.requests.ForwardMessage
import com.tallera.secure68.networking.requests.GetMessageInfo
import com.tallera.secure68.networking.requests.GetMessages
import com.tallera.secure68.networking.requests.GetThreads
import com.tallera.secure68.networking.requests.MarkAsComplete
import com.tallera.secure68.networking.requests.NewThread
import com.tallera.secure68.networking.requests.ReplyThread
import com.tallera.secure68.networking.requests.UndeleteMessages
import com.tallera.secure68.networking.requests.UndeleteThreads
import com.tallera.secure68.networking.responseClasses.EmptyResult
import com.tallera.secure68.networking.responseClasses.GetMessageInfoResult
import com.tallera.secure68.networking.responseClasses.GetMessagesResult
import com.tallera.secure68.networking.responseClasses.GetThreadsResult
import com.tallera.secure68.networking.responseClasses.MsmThread
import com.tallera.secure68.networking.responseClasses.NewThreadResult
import com.tallera.secure68.networking.responseClasses.ReplyThreadResult
import com.tallera.secure68.networking.utils.MsmCallback.MsmError
import com.tallera.secure68.networking.utils.MsmCallback.Success
import kotlinx.coroutines.flow.MutableStateFlow

class ThreadsRepo(val account: Account, private val requestQueue: RequestQueue) {
    /**
     * Holds the merged thread list. Writers must assign a new ArrayList, because a state flow
     * compares values with equals and would not emit an in-place change to the same list.
     */
    val threads: MutableStateFlow<ArrayList<MsmThread>> = MutableStateFlow(ArrayList())
    /**
     * Requests THREAD_DOWNLOAD_COUNT threads starting at startingThreadId. On success the list is
     * merged and onThreadsComplete gets the ids of incoming threads that were new or changed,
     * while hideLoadingSpinner runs only on a result-code error.
     */
    fun getThreads(startingThreadId: Int, onThreadsComplete: (List<Int>) -> Unit, hideLoadingSpinner: () -> Unit) {
        GetThreads(
            requestQueue,
            onThreadsSuccess {
                onThreadsComplete(it)
            },
            object : MsmError {
                // Returns false after hiding the spinner; the request class decides what that
                // return value means.
                override fun resultCodeError(it: ResultCodes): Boolean {
                    hideLoadingSpinner.invoke()
                    return false
                }
            },
            false,
            account.license,
            startingThreadId,
            THREAD_DOWNLOAD_COUNT
        ).addToQueue()
    }

    // Replaces known threads with their updated copies, appends new ones and sorts by latest message, newest first
    private fun onThreadsSuccess(onThreadsComplete: (List<Int>) -> Unit) = object : Success<GetThreadsResult> {
        override fun onSuccess(it: GetThreadsResult) {
            // Keeps only incoming threads not equal to any held one, so unchanged threads drop
            // out: with A and B held and B (unchanged) and C incoming, index holds only C.
            val index = it.data.threads.filter { send -> !threads.value.contains(send) }
            // Swaps each held thread for an index entry with the same threadId, so it keeps its
            // list position until the sort. Held threads with no match stay as they are.
            val new = ArrayList<MsmThread>(threads.value.map { old -> index.firstOrNull { new -> new.threadId == old.threadId } ?: old })
            threads.value = new
            // After the swap, updated threads are already in the list, so this appends only
            // threads whose ids were not held before.
            threads.value = ArrayList(threads.value + index.filter { !threads.value.contains(it) })
            // Sorting last means the final order never depends on the order the server returned.
            threads.value = ArrayList(threads.value.sortedByDescending { it.latestMessage.takenStamp })
            // The ids passed on include updated threads as well as newly appended ones.
            onThreadsComplete.invoke(index.map { it.threadId })
        }
    }

    fun addThread(thread: MsmThread) {
        // Copies first so the flow sees a new value. The thread goes to the end without the sort
        // that getThreads applies, and no duplicate check is made.
        threads.value = ArrayList(threads.value).apply { add(thread) }
    }

    /**
     * Leaves the held threads list as it is; the merge in getThreads only replaces or adds entries
     * and never removes them.
     */
    fun deleteThreads(threadIds: List<Int>, onThreadsComplete: Success<EmptyResult>) {
        DeleteThreads(
            onThreadsComplete,
            null,
            requestQueue,
            true,
            account.license,
            threadIds
        ).addToQueue()
    }

    fun undeleteThreads(threadIds: List<Int>, onThreadsComplete: Success<EmptyResult>) {
        UndeleteThreads(
            onThreadsComplete,
            null,
            requestQueue,
            true,
            account.license,
            threadIds
        ).addToQueue()
    }

    fun newMessage(
        threadType: ThreadTypes,
        subject: String,
        message:String,
        contactIds: List<Int>,
        contactNames: List<String>,
        priority: Priority,
        attachmentsList: List<NewMsmAttachment>,
        onMessageSent: Success<NewThreadResult>,
        onMessageError: MsmError
    ) {
        // The four attachment lists follow attachmentsList order, so index i in each describes the
        // same attachment. Priority and file type are sent as enum ordinals, so reordering those
        // enums changes what is sent. The size total uses integer division and truncates:
        // attachments totalling two and a half megabytes send 2, and anything under one megabyte
        // sends 0.
        NewThread(
            onMessageSent,
            onMessageError,
            requestQueue,
            true,
            account.license,
            threadType.value,
            subject,
            message,
            contactIds,
            contactNames,
            priority.ordinal,
            attachmentsList.map { it.name },
            attachmentsList.map { it.base64Thumbnail },
            attachmentsList.map { it.uri },
            attachmentsList.map { it.fileType.ordinal },
            // total attachment size in MB
            (attachmentsList.fold(0L) { acc, it -> acc + it.fileSize }) / ONE_MB
        ).addToQueue()
    }

    fun forwardMessage(
        threadType: ThreadTypes,
        subject: String,
        message:String,
        contactIds: List<Int>,
        contactNames: List<String>,
        priority: Priority,
        attachmentsList: List<NewMsmAttachment>,
        copyAttachmentIds: List<Int>,
        onMessageSent: Success<NewThreadResult>,
        onMessageError: MsmError
    ) {
        // Takes the same arguments as newMessage plus copyAttachmentIds, which is passed just
        // before the size total. That total counts only the attachments in attachmentsList.
        ForwardMessage(
            onMessageSent,
            onMessageError,
            requestQueue,
            true,
            account.license,
            threadType.value,
            subject,
            message,
            contactIds,
            contactNames,
            priority.ordinal,
            attachmentsList.map { it.name },
            attachmentsList.map { it.base64Thumbnail },
            attachmentsList.map { it.uri },
            attachmentsList.map { it.fileType.ordinal },
            copyAttachmentIds,
            (attachmentsList.fold(0L) { acc, it -> acc + it.fileSize }) / ONE_MB
        ).addToQueue()
    }


    fun replyMessage(
        threadId: Int,
        message:String,
        priority: Priority,
        attachmentsList: List<NewMsmAttachment>,
        onMessageSent: Success<ReplyThreadResult>,
        onMessageError: MsmError
    ) {
        // Targets an existing threadId, so no type, subject or recipients are sent. The attachment
        // lists and the truncated size follow the same rules as newMessage.
        ReplyThread(
            onMessageSent,
            onMessageError,
            requestQueue,
            true,
            account.license,
            threadId,
            message,
            priority.ordinal,
            attachmentsList.map { it.name },
            attachmentsList.map { it.base64Thumbnail },
            attachmentsList.map { it.uri },
            attachmentsList.map { it.fileType.ordinal },
            (attachmentsList.fold(0L) { acc, it -> acc + it.fileSize }) / ONE_MB
        ).addToQueue()
    }

    fun getMessages(
        threadId: Int,
        startingMessageId: Int,
        messageCount: Int,
        showLoading: Boolean,
        success: Success<GetMessagesResult>
    ) {
        // Unlike the other calls, the loading flag comes from the caller; no error handler is
        // passed.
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

    fun deleteMessages(messageIds: List<Int>, success: Success<EmptyResult>) {
        DeleteMessages(
            success,
            null,
            requestQueue,
            true,
            account.license,
            messageIds
        ).addToQueue()
    }

    fun undeleteMessages(messageIds: List<Int>, success: Success<EmptyResult>) {
        UndeleteMessages(
            success,
            null,
            requestQueue,
            true,
            account.license,
            messageIds
        ).addToQueue()
    }

    fun deliverReadReceipts(
        messageId: Int
    ) {
        // The success handler does nothing, no error handler is given, and false is passed where
        // the other sends pass true. The single id is wrapped in a list.
        DeliverReadReceipts(
            object : Success<EmptyResult> {
                override fun onSuccess(it: EmptyResult) {
                }
            },
            null,
            requestQueue,
            false,
            account.license,
            listOf(messageId)
        ).addToQueue()
    }

    /**
     * Passes the caller's success handler without an error handler, the same way the delete calls
     * do.
     */
    fun markAsComplete(
        messageIds: List<Int>,
        success: Success<EmptyResult>
    ) {
        MarkAsComplete(
            success,
            null,
            requestQueue,
            true,
            account.license,
            messageIds
        ).addToQueue()
    }

    /**
     * Passes the single message id directly rather than in a list.
     */
    fun getMessageInfo(
        msgId: Int,
        success: Success<GetMessageInfoResult>
    ) {
        GetMessageInfo(
            success,
            null,
            requestQueue,
            true,
            account.license,
            msgId
        ).addToQueue()
    }
}
