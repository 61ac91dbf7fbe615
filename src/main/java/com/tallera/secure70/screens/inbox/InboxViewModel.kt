/*
 * Backs the inbox screen's thread list. Threads are loaded through ThreadsRepo on the IO
 * dispatcher, and further pages are fetched as the scroll position reaches the end of what is
 * loaded. A local broadcast for this account's license triggers a reload from the top. Deleting,
 * undeleting and forwarding threads update the shared `threads` state and show an Ok dialog for
 * role-related result codes. The broadcast receiver is registered in `init` and unregistered in
 * `onCleared`, so each instance holds exactly one registration for its lifetime.
 */
package com.tallera.secure70.screens.inbox

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.tallera.common.MiSecureMessagesApplication
import com.tallera.common.constants.THREAD_DOWNLOAD_COUNT
import com.tallera.common.enums.ResultCodes
import com.tallera.common.models.Account
import com.tallera.common.models.DialogButton
import com.tallera.common.models.MsmDialogState
import com.tallera.secure70.controllers.ContactImageController
import com.tallera.secure70.models.ForwardMsmAttachmentData
import com.tallera.secure70.models.SendMessageFrom
import com.tallera.secure70.networking.resultClasses.GetMessagesResult
import com.tallera.secure70.networking.resultClasses.LoginResult
import com.tallera.secure70.networking.resultClasses.MessageThread
import com.tallera.secure70.networking.resultClasses.ResultCodeResult
import com.tallera.secure70.networking.utils.MsmCallback
import com.tallera.secure70.repositories.ContactImageRepo
import com.tallera.secure70.repositories.RecipientsRepo
import com.tallera.secure70.repositories.ThreadsRepo
import com.tallera.secure70.utils.getForwardMessage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class InboxViewModel(
    val account: Account,
    val threadsRepo: ThreadsRepo,
    override val contactImageRepo: ContactImageRepo,
    recipientsRepo: RecipientsRepo,
    val navigateToThread: (threadId: Int) -> Unit,
    private val navigateToForwardMessage: (SendFromString: String, msmAttachmentData: List<ForwardMsmAttachmentData>, sendMessageFromList: List<SendMessageFrom>) -> Unit,
    private val loginResult: MutableStateFlow<LoginResult>
) : ViewModel(), ContactImageController {
    /**
     * Written by `onChangeScrollPosition` and read by `nextPage` to decide whether the end of the
     * loaded pages has been reached.
     */
    var threadsListScrollPosition = 0
    private val newMessageReceiver: BroadcastReceiver

    val isRefreshing = mutableStateOf(true)
    val loadingMoreThreads = mutableStateOf(false)
    val dialogState = MsmDialogState()
    val threads = threadsRepo.threads
    /**
     * Thread ids the repo later reports as having new messages are removed from this list on each
     * successful load.
     */
    val acknowledgedThreadIds = mutableStateListOf<Int>()
    val rolesList = recipientsRepo.getRolesListFlow(viewModelScope)

    /**
     * Counts loaded pages, starting at 1. It rises before a page request, drops back if that
     * request fails, and returns to 1 in `clearThreads`.
     */
    private var page = mutableStateOf(1)
    fun nextPage() {
        // Fires once the visible index reaches the last loaded item. With a download count of 20
        // and page 1, position 19 gives 20 >= 20 and loads page 2; the next trigger is then at
        // position 39.
        if ((threadsListScrollPosition + 1) >= (page.value * THREAD_DOWNLOAD_COUNT)) {
            // Prevents a second page request while one is still in flight, since every scroll
            // event can call `nextPage`.
            if (!loadingMoreThreads.value) {
                incrementPage()
                if (page.value > 1) {
                    loadingMoreThreads.value = true
                    // The id of the last loaded thread is the starting point for the next batch;
                    // the flag is cleared only when that batch completes or fails.
                    getMoreThreads(threads.value.last().threadId) {
                        loadingMoreThreads.value = false
                    }
                }
            }
        }
    }
    // Remember the list's scroll position
    fun onChangeScrollPosition(position: Int) {
        threadsListScrollPosition = position
    }
    private fun incrementPage() { page.value++ }

    init {
        // Registration happens at construction, so the matching `unregisterReceiver` in
        // `onCleared` is required to stop broadcasts from reaching a cleared instance.
        newMessageReceiver = registerNewMessageBroadcastReceiver()
    }

    // Refreshes the threads when a new message arrives for this account's license
    private fun registerNewMessageBroadcastReceiver(): BroadcastReceiver {
        val newMessageFilter = IntentFilter("com.tallera.secure.NewMessageNotification")
        val newMessageReceiver: BroadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val extras = intent.extras
                val licenseNumber = extras?.getString("License")
                // Only notifications whose "License" extra equals this account's license cause a
                // reload, so broadcasts for other accounts are ignored.
                if (licenseNumber == account.license) {
                    // A starting thread id of 0 reloads the list from the top, the same value used
                    // after deletions.
                    updateRepoThreads(0)
                }
            }
        }
        LocalBroadcastManager.getInstance(MiSecureMessagesApplication.appContext)
            .registerReceiver(newMessageReceiver, newMessageFilter)
        return newMessageReceiver
    }

    private fun getThreads(
        startingThreadId: Int,
        onThreadsComplete: () -> Unit
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            // The completion callback receives the ids of threads that have new messages; dropping
            // them from `acknowledgedThreadIds` returns them to an unacknowledged state before the
            // caller's completion runs.
            threadsRepo.getThreads(startingThreadId, getThreadsError()) { newMsgThreadIds ->
                acknowledgedThreadIds.removeAll(newMsgThreadIds)
                onThreadsComplete()
            }
        }
    }


    /**
     * On any error, the refresh spinner stops. If a page load was running, `page` is rolled back
     * so the next scroll retries the same page. The returned Boolean comes from the role handler
     * and is true only for `ContactDoesNotBelongToRole`.
     */
    private fun getThreadsError() = object : MsmCallback.MsmError {
        override fun resultCodeError(it : ResultCodes) : Boolean {
            isRefreshing.value = false
            if (loadingMoreThreads.value) {
                loadingMoreThreads.value = false
                page.value--
            }
            return contactDoesNotBelongToRoleError().resultCodeError(it)
        }
    }

    /**
     * `isRefreshing` is set before the request and cleared by either `onThreadsComplete` or the
     * error handler.
     */
    fun updateRepoThreads(startingThreadId : Int, navigateToThreadId : Int? = null) {
        isRefreshing.value = true
        getThreads(startingThreadId) {
            onThreadsComplete(navigateToThreadId)
        }
    }

    private fun onThreadsComplete(navigateToThreadId : Int?) {
        isRefreshing.value = false

        // Navigation happens only if the requested thread is present in the freshly loaded list,
        // so an id missing from the result is silently ignored.
        if (navigateToThreadId != null) {
            val t = threads.value.find { it.threadId == navigateToThreadId }
            if (t != null) {
                navigateToThread(navigateToThreadId)
            }
        }
    }

    private fun getMoreThreads(startingThreadId: Int, onThreadsComplete: () -> Unit) {
        getThreads(startingThreadId, onThreadsComplete)
    }

    fun deleteSelectedThreads(onComplete: () -> Unit) {
        // Copying the selection matters because `onThreadsDeleted` clears `selectedThreadIds`
        // before the ids are used to filter the list.
        deleteThreads(selectedThreadIds.toList(), onComplete)
    }

    fun deleteThread(threadId: Int, onComplete: () -> Unit) {
        deleteThreads(listOf(threadId), onComplete)
    }

    private fun deleteThreads(threadIds: List<Int>, onComplete: () -> Unit) {
        threadsRepo.deleteThreads(threadIds, deleteThreadsError(), onThreadsDeleted(threadIds, onComplete))
    }

    private fun deleteThreadsError() = object : MsmCallback.MsmError {
        override fun resultCodeError(it : ResultCodes) : Boolean {
            // Both role codes show an Ok dialog and return true to mark the error handled; any
            // other code returns false to the repo.
            return when (it) {
                ResultCodes.CantDeleteIfRoleMember,
                ResultCodes.ContactDoesNotBelongToRole -> {
                    dialogState.setDialogResultCode(it, null,
                        DialogButton("Ok") {
                            dialogState.dismiss()
                        })
                    true
                }

                else -> false
            }
        }
    }

    private fun onThreadsDeleted(deletedThreadIds: List<Int>, onComplete: () -> Unit) = object : MsmCallback.Success<ResultCodeResult> {
        override fun onSuccess(it : ResultCodeResult) {
            // Deleted threads are removed locally straight away. Assigning a new ArrayList gives
            // the state a new instance instead of mutating the old one.
            val newList = threads.value.toMutableList().apply {
                removeIf { deletedThreadIds.contains(it.threadId) }
            }
            threads.value = ArrayList(newList)

            selectedThreadIds.clear()
            // A background reload from the top runs with an empty callback, and `onComplete` is
            // called without waiting for it.
            getThreads(0) {
            }
            onComplete()
        }
    }

    private fun contactDoesNotBelongToRoleError() = object : MsmCallback.MsmError {
        override fun resultCodeError(it : ResultCodes) : Boolean {
            return when (it) {
                ResultCodes.ContactDoesNotBelongToRole -> {
                    dialogState.setDialogResultCode(it, null,
                        DialogButton("Ok") {
                            dialogState.dismiss()
                        })
                    return true
                }

                else -> false
            }
        }
    }

    /**
     * Undeletes the given threads and, on success, adds them back to the list
     * sorted by the latest message's taken stamp, newest first.
     */
    fun undeleteThreads(threadsToUndelete: List<MessageThread>, onComplete: () -> Unit) {
        // Thread ids are sent to the repo, while the full thread objects are kept to re-insert
        // locally once the repo reports success.
        val undeletedThreadIds = threadsToUndelete.map { it.threadId }
        threadsRepo.undeleteThreads(
            undeletedThreadIds,
            contactDoesNotBelongToRoleError(),
            object : MsmCallback.Success<ResultCodeResult> {
                override fun onSuccess(it : ResultCodeResult) {
                    // Merged threads are ordered newest first by the latest message's stamp.
                    // Existing stamps 5 and 3 plus an undeleted thread stamped 4 give the order 5,
                    // 4, 3.
                    val newThreadList = threads.value + threadsToUndelete
                    val sortedThreadList = newThreadList.sortedByDescending {
                        it.latestMessage.takenStamp
                    }
                    threads.value = ArrayList(sortedThreadList)
                    onComplete()
                }
            },
        )
    }

    fun clearThreads() {
        // Resetting `page` to 1 keeps `nextPage` arithmetic consistent with the now empty list.
        threads.value = ArrayList()
        page.value = 1
    }

    fun forwardSelectedThread() {
        // Only the first selected thread is forwarded, even if several are selected.
        val selectedThreadId = selectedThreadIds[0]
        threadsRepo.getMessages(
            selectedThreadId,
            0,
            0,
            true, contactDoesNotBelongToRoleError(),
            object : MsmCallback.Success<GetMessagesResult> {
                override fun onSuccess(getMessagesResult: GetMessagesResult) {
                    // The forward text is "FW: " followed by the text `getForwardMessage` builds
                    // from all returned messages, using the current roles list.
                    val forwardedMessage =
                        "FW: " + getMessagesResult.value.getForwardMessage(rolesList.value)
                    // Attachments from every message are flattened into one list, each tagged with
                    // its message id. Messages with 2 and 1 attachments give 3 entries.
                    val msmAttachmentData: List<ForwardMsmAttachmentData> = getMessagesResult.value.flatMap { message ->
                        message.attachments.map { attachment ->
                            ForwardMsmAttachmentData(
                                attachment = attachment,
                                messageId = message.messageId
                            )
                        }
                    }

                    // Sender options come from the thread as it sits in the current list; if it is
                    // no longer there, an empty list is passed on.
                    val sendMessageFromList = threads.value.find {
                        it.threadId == selectedThreadId
                    }?.getSendMessageFromList(loginResult.value)

                    navigateToForwardMessage(
                        forwardedMessage,
                        msmAttachmentData,
                        sendMessageFromList ?: emptyList()
                    )
                }
            }
        )
    }

    /**
     * Recipients are computed relative to the signed-in account's contact id.
     */
    fun getRecipientsList(thread: MessageThread) =
        thread.getRecipientsList(
            account.contactId
        )

    /**
     * Uses the role ids of the current login result, so it reflects whatever value the shared flow
     * holds at call time.
     */
    fun getUserRolesInList(thread: MessageThread) =
        thread.getUserRoles(
            loginResult.value.roleIds
        )

    /**
     * Unregistering before `super.onCleared()` removes the receiver that `init` registered on the
     * application-wide broadcast manager.
     */
    override fun onCleared() {
        LocalBroadcastManager
            .getInstance(MiSecureMessagesApplication.appContext)
            .unregisterReceiver(newMessageReceiver)
        super.onCleared()
    }

    /**
     * Filled by the UI and read by `deleteSelectedThreads` and `forwardSelectedThread`, and
     * cleared after a successful delete. It is declared after `init`, which does not read it.
     */
    val selectedThreadIds = mutableStateListOf<Int>()

    companion object {
        fun factory(
            account: Account,
            threadsRepo: ThreadsRepo,
            contactImageRepo: ContactImageRepo,
            recipientsRepo: RecipientsRepo,
            navigateToThread: (threadId: Int) -> Unit,
            navigateToForwardMessage: (
                SendFromString: String,
                ForwardMsmAttachmentDataList: List<ForwardMsmAttachmentData>,
                sendMessageFromList: List<SendMessageFrom>
            ) -> Unit,
            loginResult: MutableStateFlow<LoginResult>
        ): ViewModelProvider.Factory {
            // The factory ignores `modelClass` and always builds an InboxViewModel from the
            // captured arguments, then casts it to the requested type.
            return object : ViewModelProvider.Factory {
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    @Suppress("UNCHECKED_CAST")
                    return InboxViewModel(
                        account,
                        threadsRepo,
                        contactImageRepo,
                        recipientsRepo,
                        navigateToThread,
                        navigateToForwardMessage,
                        loginResult
                    ) as T
                }
            }
        }
    }
}
