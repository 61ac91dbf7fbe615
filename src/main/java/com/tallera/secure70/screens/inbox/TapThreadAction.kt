/*
 * Tap handler for a thread row, driven by the selection list that long presses fill.
 */
package com.tallera.secure70.screens.inbox

import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.geometry.Offset
import com.tallera.secure70.networking.resultClasses.MessageThread

internal class TapThreadAction(
    private val selectedThreadIds: SnapshotStateList<Int>,
    private val thread: MessageThread,
    private val viewModel: InboxViewModel,
) : (Offset) -> Unit {
    // While a selection is active a tap toggles the thread; otherwise it opens the thread.
    override fun invoke(offset: Offset) {
        when {
            // Removing the last selected id empties the list and ends selection mode.
            selectedThreadIds.contains(thread.threadId) -> {
                selectedThreadIds.remove(thread.threadId)
            }

            // This check must come after the contains check, or a tap on a selected thread would
            // add it again instead of removing it.
            selectedThreadIds.isNotEmpty() -> {
                selectedThreadIds.add(thread.threadId)
            }

            else -> {
                viewModel.navigateToThread(thread.threadId)
            }
        }
    }
}
