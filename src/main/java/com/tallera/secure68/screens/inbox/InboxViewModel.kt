package com.tallera.secure68.screens.inbox

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.tallera.common.MiSecureMessagesApplication
import com.tallera.common.constants.THREAD_DOWNLOAD_COUNT
import com.tallera.common.models.Account
import com.tallera.secure68.networking.responseClasses.Attachment
import com.tallera.secure68.networking.responseClasses.EmptyResult
import com.tallera.secure68.networking.responseClasses.GetMessagesResult
import com.tallera.secure68.networking.responseClasses.MsmThread
import com.tallera.secure68.networking.responseClasses.ThreadMessage
import com.tallera.secure68.networking.utils.MsmCallback
import com.tallera.secure68.repositories.ContactImageRepo
import com.tallera.secure68.repositories.ThreadsRepo
import com.tallera.secure68.utils.getForwardMessage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * The threads state holds an ArrayList, and changes replace it with a new instance instead of
 * mutating it.
 */
@SuppressLint("MutableCollectionMutableState")
class InboxViewModel(
    val account: Account,
    val threadsRepo: ThreadsRepo,
    private val contactImageRepo: ContactImageRepo,
    val navigateToThread: (threadId: Int) -> Unit,
    private val navigateToForwardMessage: (prefillText: String, attachments: List<Attachment>) -> Unit,
) : ViewModel() {
    /**
     * Registered during construction and unregistered only in onCleared.
     */
    private val newMessageReceiver = registerNewMessageBroadcastReceiver()
    val isRefreshing = mutableStateOf(true)
    val loadingMoreThreads = mutableStateOf(false)

    //threads comes from threadsRepo so the UI updates when the repo emits
    val threads = threadsRepo.threads

    val acknowledgedThreadIds = mutableStateListOf<Int>()

    private val page = mutableStateOf(1)
    var threadsListScrollPosition = 0

    //threads which are selected are stored here
    //it is a mutableStateListOf so that the UI will update when we add/remove
    val selectedThreadIds = mutableStateListOf<Int>()

    fun nextPage() {
        //If we are close to the end of the threads list
        if (
            threadsListScrollPosition + 1 >= (page.value * THREAD_DOWNLOAD_COUNT)
            && !loadingMoreThreads.value
        ) {
            incrementPage()
            if (page.value > 1) {
                loadingMoreThreads.value = true
                // The last loaded thread's id is the starting point for the next batch, while 0
                // means reload from the top. last() throws on an empty list, so threads must be
                // non-empty here.
                getMoreThreads(threads.value.last().threadId) {
                    loadingMoreThreads.value = false
                }
            }
        }
    }

    fun onChangeScrollPosition(position: Int) {
        threadsListScrollPosition = position
    }

    private fun incrementPage() {
        page.value++
    }

    private fun registerNewMessageBroadcastReceiver(): BroadcastReceiver {
        val newMessageFilter = IntentFilter("com.tallera.secure.NewMessageNotification")
        val newMessageReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val extras = intent.extras
                // Notifications for other accounts' licenses, or with no extras, are ignored.
                if (extras?.getString("License") == account.license) {
                    //refresh threads when a new message arrives for this account
                    updateRepoThreads(0)
                }
            }
        }
        LocalBroadcastManager.getInstance(MiSecureMessagesApplication.appContext).registerReceiver(
            newMessageReceiver,
            newMessageFilter
        )
        return newMessageReceiver
    }

    /**
     * On error onComplete is never invoked, so isRefreshing and loadingMoreThreads are reset here
     * and a failed next page is asked for again. Ids returned in a fetch are dropped from
     * acknowledgedThreadIds before onComplete runs.
     */
    private fun getThreads(threadId: Int, onComplete: () -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            threadsRepo.getThreads(
                threadId,
                onThreadsComplete = { newThreadIds ->
                    acknowledgedThreadIds.removeAll(newThreadIds)
                    onComplete.invoke()
                },
                hideLoadingSpinner = {
                    isRefreshing.value = false
                    if (loadingMoreThreads.value) {
                        loadingMoreThreads.value = false
                        page.value--
                    }
                }
            )
        }
    }

    //@Param startingThreadId the threadId which we want to pass to getThreads
    //@Param navigateToThreadId if this parameter is set, the pull to refresh code should go to that threadId
    fun updateRepoThreads(
        startingThreadId: Int,
        navigateToThreadId: Int? = null
    ) {
        //initiate a pull to refresh
        isRefreshing.value = true
        getThreads(startingThreadId) {
            onThreadsComplete(navigateToThreadId)
        }
    }

    private fun onThreadsComplete(
        navigateToThreadIdOnFinished: Int?,
    ) {
        //end pull to refresh
        isRefreshing.value = false

        //if we are waiting for a new thread to be created
        //we should navigate to it the first time threads are updated after we create a new thread
        if (navigateToThreadIdOnFinished != null) {
            // If the new thread is not in this fetch, the navigation request is dropped, not
            // retried.
            val newThreadCreated = threads.value.any { thread ->
                thread.threadId == navigateToThreadIdOnFinished
            }

            //once threads have been updated and said thread is contained in threads, go to it
            if (newThreadCreated) {
                navigateToThread(navigateToThreadIdOnFinished)
            }
        }
    }

    private fun getMoreThreads(threadId: Int, onThreadsComplete: () -> Unit) {
        getThreads(threadId, onThreadsComplete)
    }

    fun setThreadImage(
        hasPicture: Boolean,
        contactId: Int,
        pictureVersion: Int,
        setImage: (Bitmap?) -> Unit,
    ): Job {
        // The Job is returned so the caller can cancel the image load.
        return viewModelScope.launch(Dispatchers.IO) {
            contactImageRepo.setImage(
                hasPicture,
                contactId,
                pictureVersion,
                setImage,
            )
        }
    }

    /*
    * Start deleting all the threads which are in selectedThreads
    * onThreadsDeleted removes them from the in-memory list once the server confirms
    * @param onComplete a function that gets invoked after threads get deleted
    * */
    fun deleteSelectedThreads(onComplete: () -> Unit) {
        // A copy of selectedThreadIds is passed, so the ids deleted are those selected when the
        // request is made.
        val threadsToDelete = selectedThreadIds.toList()
        threadsRepo.deleteThreads(threadsToDelete, onThreadsDeleted(threadsToDelete, onComplete))
    }

    /*
    * Start deleting a single thread
    * update UI once it is deleted
    * @param onComplete a function that updates places that need it to like selectedThreadIds
    * */
    fun deleteThread(threadId: Int, onComplete: () -> Unit) {
        val threadsToDelete = listOf(threadId)
        threadsRepo.deleteThreads(threadsToDelete, onThreadsDeleted(threadsToDelete, onComplete))
    }

    /*
    * @param deletedThreadIds all the threadIds that got deleted
    * @param onComplete a function to invoke that updates state like deleteThreadsDialogOpen/selectedThreadIds
    * */
    private fun onThreadsDeleted(deletedThreadIds: List<Int>, onComplete: () -> Unit) = object : MsmCallback.Success<EmptyResult> {
        override fun onSuccess(it: EmptyResult) {
            //remove the deleted threads from the in-memory list
            val updatedThreads = ArrayList(threads.value)
            updatedThreads.removeIf { thread ->
                deletedThreadIds.contains(thread.threadId)
            }
            // A new ArrayList instance is assigned so the state change is seen.
            threads.value = updatedThreads
            // deletedThreadIds is a copy taken when the request was made, so this clear does not
            // change it.
            selectedThreadIds.clear()

            //Since we just deleted in-memory we want to get the data from the server
            //whenever it is convenient to
            getThreads(0) {  }
            onComplete.invoke()
        }
    }

    /*
    * Undeletes all threads we provide and updates the in-memory list
    * */
    fun undeleteThreads(threadsToUndelete: List<MsmThread>, onComplete: () -> Unit) {
        val threadIds = ArrayList<Int>().apply {
            threadsToUndelete.forEach { threadToUndelete ->
                add(threadToUndelete.threadId)
            }
        }
        threadsRepo.undeleteThreads(threadIds, object : MsmCallback.Success<EmptyResult> {
            override fun onSuccess(it: EmptyResult) {
                //add our undeleted threads and sort the list to put them in the correct place
                val result = threads.value.let {
                    // Newest takenStamp first, so undeleted threads land back in date order.
                    it.plus(threadsToUndelete)
                }.sortedByDescending { thread ->
                    thread.latestMessage.takenStamp
                }

                //need a new ArrayList to trigger state update
                threads.value = ArrayList(result)
                onComplete.invoke()
            }
        })
    }

    /**
     * Resetting page restarts the 50-per-page threshold used by nextPage.
     */
    fun clearThreads() {
        threads.value = ArrayList()
        page.value = 1
    }

    /*Takes the selected thread and navigates to forward its messages and attachments*/
    fun forwardSelectedThread() {
        // Only the first selected thread is forwarded, and this throws if nothing is selected.
        val threadId = selectedThreadIds[0]
        val onSuccess =
            object : MsmCallback.Success<GetMessagesResult> {
                /*Build the forward text and collect all attachments of the thread */
                override fun onSuccess(getMessagesResult: GetMessagesResult) {
                    val prefillText = "FW: ${getMessagesResult.data.value.getForwardMessage()}"
                    // The attachments of all the thread's messages are joined in message order
                    // into one list.
                    navigateToForwardMessage(
                        prefillText,
                        getMessagesResult.data.value.fold<ThreadMessage, List<Attachment>>(
                            listOf()
                        ) { total, message ->
                            total + message.attachments
                        }
                    )
                }
            }
        threadsRepo.getMessages(threadId, 0, 0, true, onSuccess)
    }

    /**
     * Unregistering here keeps the app-scoped LocalBroadcastManager from holding this view model
     * after it is cleared.
     */
    override fun onCleared() {
        LocalBroadcastManager.getInstance(MiSecureMessagesApplication.appContext)
            .unregisterReceiver(newMessageReceiver)
        super.onCleared()
    }
}
