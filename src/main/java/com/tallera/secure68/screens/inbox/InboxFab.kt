/*
 * Runs the inbox's floating action menu over the selectedThreadIds list, which the inbox rows
 * share. Whether that list is empty decides both the main button's icon and what a tap on it does.
 * Delete first asks for confirmation in selectAllDialog, then calls the view model. Only after the
 * view model reports back does it close the dialog and offer undelete in a snackbar. Select all,
 * unselect all and forward work directly on the shared selection or through the view model.
 */
package com.tallera.secure68.screens.inbox

import androidx.compose.material.MaterialTheme
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material.icons.filled.Create
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Forward
import androidx.compose.material.icons.filled.SelectAll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.tallera.common.composables.MiniFloatingActionButton
import com.tallera.common.composables.MultiFloatingActionButton
import com.tallera.common.composables.SnackbarState
import com.tallera.common.composables.SnackbarValues
import com.tallera.common.models.DialogButton
import com.tallera.common.models.MsmDialogState
import com.tallera.secure68.networking.responseClasses.MsmThread

/**
 * New message button; while threads are selected it opens the delete, select all and forward
 * actions instead.
 */
@Composable
fun InboxFab(
    selectedThreadIds: SnapshotStateList<Int>,
    selectAllDialog: MsmDialogState,
    threads: ArrayList<MsmThread>,
    snackbarState: SnackbarState,
    navigateToNewMessage: () -> Unit,
    inboxViewModel: InboxViewModel
) {
    // The Boolean is true when any thread is selected and comes back to the click lambda as
    // checked. With a selection, a tap clears it and the Cancel icon shows; with none, a tap opens
    // a new message.
    MultiFloatingActionButton(
        Icons.Default.Cancel,
        Icons.Default.Create,
        selectedThreadIds.isNotEmpty(),
        { checked ->
            if (checked) selectedThreadIds.clear() else navigateToNewMessage()
        },
        MaterialTheme.colors.primary,
    ) {
        MiniFloatingActionButton(
            icon = Icons.Default.Delete,
            label = "Delete",
        ) {
            selectAllDialog.setDialog(
                "Confirm delete threads",
                "Are you sure you want to delete the selected threads?",
                DialogButton("Cancel") { selectAllDialog.dismiss() },
                DialogButton("Delete") {
                    // The threads are captured before deleting. The undo action therefore holds
                    // its own filtered list and does not depend on what the selection holds later.
                    val deletedThreads = threads.filter { selectedThreadIds.contains(it.threadId) }
                    // Closing the dialog and showing the snackbar both happen in the completion
                    // callback, so the dialog stays open until the view model calls back.
                    inboxViewModel.deleteSelectedThreads {
                        selectAllDialog.dismiss()
                        snackbarState.setSnackbarValues(
                            SnackbarValues("Threads deleted", "Undelete threads") {
                                inboxViewModel.undeleteThreads(deletedThreads) {}
                            }
                        )
                    }
                }
            )
        }
        // containsAll is true for an empty inbox, so "Unselect all" shows then. Example: thread
        // ids [1, 2] with selection [1, 2, 5] also counts as all selected.
        if (selectedThreadIds.containsAll(threads.map { it.threadId })) {
            MiniFloatingActionButton(icon = Icons.Default.SelectAll, label = "Unselect all") {
                selectedThreadIds.clear()
            }
        } else {
            MiniFloatingActionButton(icon = Icons.Default.SelectAll, label = "Select all") {
                // The list is cleared first because SnapshotStateList keeps duplicates; adding
                // onto [1] would give [1, 1, 2].
                selectedThreadIds.clear()
                selectedThreadIds.addAll(threads.map { it.threadId })
            }
        }
        // Forward acts on one thread only.
        MiniFloatingActionButton(
            icon = Icons.Default.Forward,
            label = "Forward",
            enabled = selectedThreadIds.size == 1
        ) {
            // No thread is passed here; the view model works out which thread to forward.
            inboxViewModel.forwardSelectedThread()
        }
    }
}
