package com.tallera.secure67.screens.inbox

import androidx.compose.material.MaterialTheme
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material.icons.filled.Create
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Forward
import androidx.compose.material.icons.filled.SelectAll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList

import com.tallera.common.composables.MiniFloatingActionButton
import com.tallera.common.composables.MultiFloatingActionButton
import com.tallera.common.composables.SnackbarState
import com.tallera.common.composables.SnackbarValues
import com.tallera.common.models.DialogButton
import com.tallera.common.models.MsmDialogState
import com.tallera.secure67.networking.responseClasses.MsmThread

@Composable
fun InboxFab(
    selectedThreadIds : SnapshotStateList<Int>,
    dialogState : MsmDialogState,
    threads : ArrayList<MsmThread>,
    snackbarState: SnackbarState,
    navigateToNewMessage: () -> Unit,
    inboxViewModel : InboxViewModel
) {
    val iconOnZeroThreadsSelected = Icons.Default.Cancel
    val iconOnOneOrMoreThreadsSelected = Icons.Default.Create
    val showIconOnSelection = selectedThreadIds.isNotEmpty()

    // With a selection the main button clears it, otherwise it opens a new message
    val navigateToNewMessageOnIconPressed = remember(selectedThreadIds, navigateToNewMessage) {
        { checked : Boolean ->
            if(checked){
                // Emptying the selection makes showIconOnSelection false on the next
                // recomposition.
                selectedThreadIds.clear()
            }else{
                navigateToNewMessage()
            }
            Unit
        }
    }

    MultiFloatingActionButton(
        iconOnZeroThreadsSelected,
        iconOnOneOrMoreThreadsSelected,
        showIconOnSelection,
        navigateToNewMessageOnIconPressed,
        MaterialTheme.colors.primary,
    ) {
        // Deletion runs only from the dialog's Delete button, and the dialog is dismissed in
        // onSuccess rather than on the tap itself.
        MiniFloatingActionButton(
            icon = Icons.Default.Delete,
            label = "Delete",
            clickAction = {
                fun onDelete(threadsToDelete : List<MsmThread>){
                    // threadsToDelete is filtered when Delete is confirmed, so the undo action
                    // restores those threads even if the selection changes afterwards.
                    inboxViewModel.deleteSelectedThreads(
                        onSuccess = {
                            dialogState.dismiss()
                            snackbarState.setSnackbarValues(
                                SnackbarValues(
                                    message = "Threads deleted",
                                    actionLabel = "Undelete threads",
                                    action = {
                                        inboxViewModel.undeleteThreads(
                                            deletedThreads = threadsToDelete,
                                            onSuccess = {}
                                        )
                                    }
                                )
                            )
                        }
                    )
                }
                dialogState.setDialog(
                    title = "Confirm delete threads",
                    text = "Are you should you want to delete the selected threads?",
                    leftButton = DialogButton(
                        text = "Cancel",
                        onClick = { dialogState.dismiss() }
                    ),
                    rightButton = DialogButton(
                        text = "Delete",
                        onClick = {
                            val deletedThreads = threads.filter { selectedThreadIds.contains(it.threadId) }
                            onDelete(deletedThreads)
                        }
                    )
                )
            },
        )

        // With no threads, containsAll of an empty list is true, so "Unselect all" is shown.
        if (selectedThreadIds.containsAll(threads.map{it.threadId})){
            // Keyed on the selection list so recompositions reuse the same click lambda.
            val onUnselectAll = remember(selectedThreadIds){{
                selectedThreadIds.clear()
            }}
            MiniFloatingActionButton(
                icon = Icons.Default.SelectAll,
                label = "Unselect all",
                clickAction = onUnselectAll,
            )
        }
        else {
            // Clearing before addAll keeps each thread id in the selection only once.
            MiniFloatingActionButton(
                icon = Icons.Default.SelectAll,
                label = "Select all",
                clickAction = {
                    selectedThreadIds.clear()
                    selectedThreadIds.addAll(threads.map{it.threadId})
                },
            )
        }

        // Forward acts on one thread, so it is enabled only when exactly one id is selected.
        MiniFloatingActionButton(
            icon = Icons.Default.Forward,
            label = "Forward",
            clickAction = {
                inboxViewModel.forwardSelectedThread()
            },
            enabled = selectedThreadIds.size == 1
        )
    }
}
