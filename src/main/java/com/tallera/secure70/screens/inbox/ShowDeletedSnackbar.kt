/*
 * Runs when a row reports a deletion and shows a snackbar offering to undo it. The snackbar's
 * action is an UndeleteThreadAction that captures this thread and its list index, so the undo can
 * restore the thread and later scroll back to where it was.
 */
package com.tallera.secure70.screens.inbox

import androidx.compose.foundation.lazy.LazyListState
import com.tallera.common.composables.SnackbarState
import com.tallera.common.composables.SnackbarValues
import com.tallera.secure70.networking.resultClasses.MessageThread
import kotlinx.coroutines.CoroutineScope

class ShowDeletedSnackbar(
    private val snackbarState: SnackbarState,
    private val inboxViewModel: InboxViewModel,
    private val thread: MessageThread,
    private val coroutineScope: CoroutineScope,
    private val lazyListState: LazyListState,
    private val index: Int,
) : () -> Unit {
    override fun invoke() {
        // The undelete action is only built and handed to the snackbar state here. Nothing is
        // restored unless that action is invoked later.
        snackbarState.setSnackbarValues(
            SnackbarValues(
                message = "Threads deleted",
                actionLabel = "Undelete threads",
                action =
                    UndeleteThreadAction(
                        inboxViewModel = inboxViewModel,
                        thread = thread,
                        coroutineScope = coroutineScope,
                        lazyListState = lazyListState,
                        index = index,
                    ),
            ),
        )
    }
}
