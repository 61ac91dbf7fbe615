/*
 * Wires a thread row's gestures: a long press selects the thread and a plain tap goes to the tap
 * action, and both share one selection list.
 */
package com.tallera.secure70.screens.inbox

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.input.pointer.PointerInputScope
import com.tallera.secure70.networking.resultClasses.MessageThread

internal suspend fun PointerInputScope.detectThreadTaps(
    selectedThreadIds: SnapshotStateList<Int>,
    thread: MessageThread,
    viewModel: InboxViewModel
) = detectTapGestures(
    onLongPress = AddThreadToSelection(selectedThreadIds, thread),
    onTap = TapThreadAction(selectedThreadIds, thread, viewModel)
)
