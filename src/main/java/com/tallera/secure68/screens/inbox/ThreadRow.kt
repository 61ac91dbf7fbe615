package com.tallera.secure68.screens.inbox

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material.Divider
import androidx.compose.material.DismissDirection
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.FractionalThreshold
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.ProvideTextStyle
import androidx.compose.material.SwipeToDismiss
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Attachment
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.PersonOff
import androidx.compose.material.rememberDismissState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tallera.common.composables.BoxOverlay
import com.tallera.common.enums.ThreadTypes
import com.tallera.common.models.DialogButton
import com.tallera.common.models.MsmDialogState
import com.tallera.common.utils.replaceSpectrumLinks
import com.tallera.secure68.composables.ThreadCircleEditMode
import com.tallera.secure68.composables.ThreadCircleIcon
import com.tallera.secure68.networking.responseClasses.MsmThread
import com.tallera.secure68.networking.responseClasses.ThreadMessage
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterialApi::class)
@Composable
fun ThreadRow(thread: MsmThread, viewModel: InboxViewModel, selectedThreadIds: SnapshotStateList<Int>, showUndeleteSnackbar: () -> Unit) {
    val coroutineScope = rememberCoroutineScope()
    val dialogState = remember {
        MsmDialogState()
    }
    val dismissState = rememberDismissState()
    // Called on every composition so that whatever setDialog stores is shown. The dialog itself is
    // only set in the swipe branch below.
    dialogState.DialogDisplay()
    // The effect is keyed on Unit, so it runs once each time this branch enters composition. After
    // reset() the branch leaves composition, and a later swipe shows the dialog again.
    when (dismissState.isDismissed(DismissDirection.EndToStart)) {
        true -> {
            LaunchedEffect(key1 = Unit) {
                dialogState.setDialog(
                    "Delete thread", "Are you sure you want to delete the selected thread?",
                    DialogButton("Cancel", onClick = {
                        dialogState.dismiss()
                        coroutineScope.launch {
                            // reset() suspends, so it runs in the remembered scope. It slides the
                            // row back so it does not stay dismissed after Cancel.
                            dismissState.reset()
                        }
                    }),
                    DialogButton("Ok", onClick = {
                        coroutineScope.launch {
                            // The row is reset before the delete is requested, so it reappears if
                            // the thread is restored from the undo snackbar.
                            dismissState.reset()
                            // showUndeleteSnackbar is passed through to the view model rather than
                            // called here.
                            viewModel.deleteThread(thread.threadId, showUndeleteSnackbar)
                        }
                        dialogState.dismiss()
                    })
                )
            }
        }
        false -> {
        }
    }
    // Only an end-to-start swipe dismisses, and only once it passes half the row width. Shorter
    // swipes spring back.
    SwipeToDismiss(
        state = dismissState,
        directions = setOf(DismissDirection.EndToStart),
        dismissThresholds = { FractionalThreshold(0.5f) },
        background = {
            Icon(imageVector = Icons.Default.Delete, contentDescription = "Delete thread")
        },
        dismissContent = {
            Box(Modifier, contentAlignment = Alignment.TopStart) {
                Row(Modifier
                    .background(MaterialTheme.colors.surface)
                    .pointerInput(Unit) {
                        // Long press starts selection; while selecting, taps toggle selection, otherwise they open the thread
                        detectTapGestures(
                            onLongPress = {
                                if (!selectedThreadIds.contains(thread.threadId)) {
                                    selectedThreadIds.add(thread.threadId)
                                }
                            },
                            onTap = {
                                if (selectedThreadIds.contains(thread.threadId)) {
                                    selectedThreadIds.remove(thread.threadId)
                                } else if (selectedThreadIds.isNotEmpty()) {
                                    // A tap adds this thread only while some other thread is
                                    // already selected.
                                    selectedThreadIds.add(thread.threadId)
                                } else {
                                    // With nothing selected, a tap opens the thread.
                                    viewModel.navigateToThread(thread.threadId)
                                }
                            })
                    }
                    .height(IntrinsicSize.Min),
                    verticalAlignment = Alignment.CenterVertically) {
                    // Only read == 2 counts as read. Any other value shows the unread bar here and
                    // bold text in ThreadInfoContent.
                    UnreadIndicator(thread.read == 2)
                    Spacer(Modifier.width(8.dp))
                    // A selected row swaps its avatar for the edit-mode circle until it is
                    // deselected.
                    if (selectedThreadIds.contains(thread.threadId)) {
                        ThreadCircleEditMode()
                    } else {
                        ThreadCircleIcon(thread, isInbox = true) { threadId, fileOwner, fileId, bitmap ->
                            viewModel.setThreadImage(threadId, fileOwner, fileId, bitmap)
                        }
                    }
                    Spacer(modifier = Modifier.width(4.dp))
                    ThreadInfoContent(thread)
                }
                // Drawn after the Row inside the Box, so it sits on top of the row content.
                BoxOverlay(enabled = selectedThreadIds.contains(thread.threadId))
            }
        })
    Divider()
}

@Composable
fun UnreadIndicator(read: Boolean) {
    // fillMaxHeight stretches to the row's height because the parent Row measures with
    // IntrinsicSize.Min.
    Box(
        Modifier
            .fillMaxHeight()
            .width(8.dp)
            .background(if (read) Color.Transparent else MaterialTheme.colors.secondary))
}

@Composable
fun ThreadInfoContent(thread: MsmThread) {
    Column(
        modifier = Modifier.fillMaxHeight(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start)
    {
        ProvideTextStyle(
            if (thread.read != 2)
                TextStyle(fontWeight = FontWeight.ExtraBold)
            else
                TextStyle(color = MaterialTheme.colors.onSurface.copy(alpha = 0.6f))
        ) {
            Row(
                verticalAlignment = Alignment.Top
            ) {
                Column(Modifier.weight(1f)) {
                    // An empty contact list gives a blank first line.
                    ThreadRowText(thread.contacts.joinToString(", ") { it }, FontWeight.Bold)
                    ThreadRowText(
                        "Subject: " + if (thread.subject.isNotEmpty()) thread.subject else "None"
                    )
                    LatestMessageText(thread.latestMessage)
                }
                ThreadTypeIcon(thread.threadType)
            }
            Row(
                Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                if (thread.hasAttachments) {
                    Icon(
                        Icons.Filled.Attachment,
                        contentDescription = "Has attachment",
                        tint = MaterialTheme.colors.primary,
                    )
                }
                Text(
                    thread.latestMessage.takenStamp.dayOrDateString(),
                    modifier = Modifier.weight(1f),
                    fontSize = 16.sp,
                    textAlign = TextAlign.End
                )
            }
        }
    }
}

@Composable
fun ThreadRowText(text: String, fontWeight: FontWeight? = null) {
    Text(
        text,
        fontWeight = fontWeight,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1
    )
}


@Composable
fun LatestMessageText(latestMessage: ThreadMessage) {
    var text = remember(latestMessage) {
        // Newlines become spaces so the single-line, ellipsized text shows more of the message.
        latestMessage.message.replaceSpectrumLinks().replace("\n", " ")
    }
    if (latestMessage.attachments.size > 1) {
        // For example, 3 attachments and "Hi" gives "3 Attachments, Hi". With no text it gives
        // just "3 Attachments".
        text = "${latestMessage.attachments.size} Attachments${if (text.isNotEmpty()) ", $text" else ""}"
    } else if (latestMessage.attachments.size == 1) {
        text = "1 Attachment${if (text.isNotEmpty()) ", $text" else ""}"
    }
    ThreadRowText(text)
}

@Composable
fun RowScope.ThreadTypeIcon(threadType: ThreadTypes) {
    // Normal threads show no icon. Broadcasts show PersonOff, and every other type shows Person.
    if (threadType != ThreadTypes.NORMAL_THREAD)
        Icon(
            if (threadType == ThreadTypes.BROADCAST) Icons.Default.PersonOff else Icons.Default.Person,
            contentDescription = " ",
            modifier = Modifier
                .padding(4.dp)
                .wrapContentWidth(Alignment.End),
            tint = MaterialTheme.colors.primary
        )
}
