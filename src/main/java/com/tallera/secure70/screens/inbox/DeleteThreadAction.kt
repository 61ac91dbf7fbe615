/*
 * Confirm handler for deleting a thread: it resets the swiped row, asks the view model to delete
 * the thread, and closes the dialog.
 */
package com.tallera.secure70.screens.inbox

import androidx.compose.material.DismissState
import com.tallera.common.models.MsmDialogState
import com.tallera.secure70.networking.resultClasses.MessageThread
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class DeleteThreadAction(
    private val coroutineScope: CoroutineScope,
    private val dialogState: MsmDialogState,
    private val dismissState: DismissState,
    private val viewModel: InboxViewModel,
    private val thread: MessageThread,
    private val showUndeleteSnackbar: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        // reset suspends, so it and the delete run in a coroutine; the dialog closes at once
        // without waiting for them.
        coroutineScope.launch {
            dismissState.reset()
            viewModel.deleteThread(thread.threadId, showUndeleteSnackbar)
        }
        dialogState.dismiss()
    }
}
