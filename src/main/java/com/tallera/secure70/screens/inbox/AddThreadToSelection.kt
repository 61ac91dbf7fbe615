/*
 * Long-press handler that adds a thread's id to the shared selection list, which starts selection
 * mode for taps.
 */
package com.tallera.secure70.screens.inbox

import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.geometry.Offset
import com.tallera.secure70.networking.resultClasses.MessageThread

internal class AddThreadToSelection(
    private val selectedThreadIds: SnapshotStateList<Int>,
    private val thread: MessageThread,
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        // Skipping ids already present keeps each id in the list once.
        if (thread.threadId !in selectedThreadIds) {
            selectedThreadIds.add(thread.threadId)
        }
    }
}
