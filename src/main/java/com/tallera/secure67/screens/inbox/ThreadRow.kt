/*
 * Renders one inbox thread as a row that can be swiped left to delete and long-pressed to select,
 * along with the smaller composables for its unread bar, text lines and type icon. ThreadRow holds
 * a dialog state and a dismiss state. A swipe past half the width opens a confirmation dialog, and
 * either button resets the swipe before the thread is kept or deleted. Selection is stored in the
 * caller's selectedThreadIds list, which the row both reads and changes. ThreadInfoContent chooses
 * a text style from the read value and passes it through ProvideTextStyle to ThreadRowText and
 * LatestMessageText.
 */
package com.tallera.secure67.screens.inbox

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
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
import androidx.compose.material.DismissDirection
import androidx.compose.material.Divider
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.FractionalThreshold
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.ProvideTextStyle
import androidx.compose.material.SwipeToDismiss
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Attachment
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
import com.tallera.secure67.composables.ThreadCircleEditMode
import com.tallera.secure67.composables.ThreadCircleIcon
import com.tallera.secure67.networking.responseClasses.MsmMessage
import com.tallera.secure67.networking.responseClasses.MsmThread

import kotlinx.coroutines.launch

/**
 * The opt-in is needed because SwipeToDismiss and rememberDismissState are experimental Material
 * APIs.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun ThreadRow(
    thread: MsmThread,
    viewModel: InboxViewModel,
    selectedThreadIds: SnapshotStateList<Int>,
    showUndeleteSnackbar: () -> Unit,
) {
    // Dialog button callbacks are plain lambdas outside composition, so this scope is what lets
    // them call the suspending dismissState.reset().
    val scope = rememberCoroutineScope()
    val state = remember { MsmDialogState() }
    val dismissState = rememberDismissState()
    state.DialogDisplay()
    // A swipe only asks for confirmation; the row is restored either way before deleting
    if (dismissState.isDismissed(DismissDirection.EndToStart)) {
        // Keyed on Unit, the effect runs once while the dismissed branch stays composed; after
        // reset the branch leaves composition, so a later swipe starts a fresh effect and asks
        // again.
        LaunchedEffect(Unit) {
            state.setDialog(
                "Delete thread",
                "Are you sure you want to delete the selected thread?",
                DialogButton("Cancel") {
                    state.dismiss()
                    // Without the reset the row would stay swiped off screen and the dismissed
                    // branch would never re-enter composition.
                    scope.launch { dismissState.reset() }
                },
                DialogButton("Ok") {
                    scope.launch {
                        // The reset runs before deleteThread in the same coroutine, so the row is
                        // back in place when deletion starts, while state.dismiss() below closes
                        // the dialog without waiting for the coroutine.
                        dismissState.reset()
                        viewModel.deleteThread(thread.threadId, showUndeleteSnackbar)
                    }
                    state.dismiss()
                },
            )
        }
    }

    // Only end-to-start swipes are allowed, the row must pass half its width to count as
    // dismissed, and the empty background shows nothing behind it.
    SwipeToDismiss(
        state = dismissState,
        directions = setOf(DismissDirection.EndToStart),
        dismissThresholds = { FractionalThreshold(0.5f) },
        background = {},
        dismissContent = {
            Box(contentAlignment = Alignment.TopStart) {
                Row(
                    Modifier
                        .background(MaterialTheme.colors.surface)
                        .pointerInput(Unit) {
                            // Long press starts selection; taps toggle selection while selecting, otherwise open the thread
                            detectTapGestures(
                                onLongPress = {
                                    if (!selectedThreadIds.contains(thread.threadId)) {
                                        // The contains check keeps repeated long presses from
                                        // adding the same id twice.
                                        selectedThreadIds.add(thread.threadId)
                                    }
                                },
                                onTap = {
                                    if (selectedThreadIds.contains(thread.threadId)) {
                                        // Example: with the list [5], tapping row 5 empties it;
                                        // tapping row 7 gives [5, 7]; with an empty list the tap
                                        // navigates instead.
                                        selectedThreadIds.remove(thread.threadId)
                                    } else if (selectedThreadIds.isNotEmpty()) {
                                        selectedThreadIds.add(thread.threadId)
                                    } else {
                                        viewModel.navigateToThread(thread.threadId)
                                    }
                                },
                            )
                        }
                        .height(IntrinsicSize.Min),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The bar is hidden only when read equals 2; any other value draws it.
                    UnreadIndicator(thread.read == 2)
                    Spacer(Modifier.width(8.dp))
                    // A selected row shows the edit-mode circle in place of the thread icon.
                    if (selectedThreadIds.contains(thread.threadId)) {
                        ThreadCircleEditMode()
                    } else {
                        // The icon reports a flag, two ids and an image state, and these are
                        // passed unchanged to setThreadImage.
                        ThreadCircleIcon(thread, true) { flag, firstId, secondId, imageState ->
                            viewModel.setThreadImage(
                                flag,
                                firstId,
                                secondId,
                                imageState,
                            )
                        }
                    }
                    Spacer(Modifier.width(4.dp))
                    ThreadInfoContent(thread)
                }
                BoxOverlay(enabled = selectedThreadIds.contains(thread.threadId))
            }
        },
    )
    // The divider sits outside SwipeToDismiss, so it stays put while the row slides.
    Divider()
}

@Composable
fun UnreadIndicator(read: Boolean) {
    // fillMaxHeight matches the text column because the parent row measures at IntrinsicSize.Min;
    // without that the bar would have no bounded height to fill.
    Box(
        Modifier
            .fillMaxHeight()
            .width(8.dp)
            .background(
                if (read) {
                    Color.Transparent
                } else {
                    MaterialTheme.colors.secondary
                },
            ),
    )
}

@Composable
fun ThreadInfoContent(
    thread: MsmThread,
) {
    Column(
        Modifier.fillMaxHeight(),
    ) {
        // Any read value other than 2 gives extra-bold text; 2 gives onSurface at 60% alpha.
        val textStyle = if (thread.read != 2) {
            TextStyle(fontWeight = FontWeight.ExtraBold)
        } else {
            TextStyle(color = MaterialTheme.colors.onSurface.copy(alpha = 0.6f))
        }
        ProvideTextStyle(textStyle) {
            Row(verticalAlignment = Alignment.Top) {
                Column(Modifier.weight(1f)) {
                    // Example: contacts ["Ann", "Bo"] render as "Ann, Bo". The explicit Bold
                    // weight overrides the weight from the provided style.
                    ThreadRowText(
                        thread.contacts.joinToString(separator = ", ") { it },
                        FontWeight.Bold,
                    )
                    // An empty subject shows as "Subject: None" rather than a bare label.
                    ThreadRowText(
                        if (thread.subject.isNotEmpty()) {
                            "Subject: ${thread.subject}"
                        } else {
                            "Subject: None"
                        },
                    )
                    LatestMessageText(thread.latestMessage)
                }
                ThreadTypeIcon(threadType = thread.threadType)
            }
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                if (thread.hasAttachments) {
                    Icon(
                        Icons.Filled.Attachment,
                        "Has attachment",
                        tint = MaterialTheme.colors.primary,
                    )
                }
                // With weight(1f) and end alignment the date sits at the right edge whether or not
                // the attachment icon is present.
                Text(
                    text = thread.latestMessage.takenStamp.dayOrDateString(),
                    modifier = Modifier.weight(1f),
                    fontSize = 16.sp,
                    textAlign = TextAlign.End,
                )
            }
        }
    }
}

@Composable
fun ThreadRowText(text: String, fontWeight: FontWeight? = null) {
    // Each line is capped at one line and ellipsized, which keeps row heights uniform.
    Text(
        text = text,
        fontWeight = fontWeight,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1,
    )
}

@Composable
fun LatestMessageText(latestMessage: MsmMessage) {
    // Keyed on latestMessage, link replacement and newline flattening rerun only when the message
    // changes. Newlines become spaces so the single visible line shows more text.
    var message = remember(latestMessage) { latestMessage.message.replaceSpectrumLinks().replace("\n", " ") }
    if (latestMessage.attachments.size > 1) {
        // Example: three attachments and text "Hi" give "3 Attachments, Hi"; with empty text the
        // result is just "3 Attachments". This prefix is rebuilt on every composition.
        message = "${latestMessage.attachments.size} Attachments" + (if (message.isNotEmpty()) ", $message" else "")
    } else if (latestMessage.attachments.size == 1) {
        message = "1 Attachment" + (if (message.isNotEmpty()) ", $message" else "")
    }
    ThreadRowText(message)
}

@Composable
fun RowScope.ThreadTypeIcon(
    threadType: ThreadTypes,
) {
    // Normal threads draw no icon; BROADCAST draws PersonOff and every other type draws Person,
    // all with a single-space content description.
    if (threadType != ThreadTypes.NORMAL_THREAD) {
        Icon(
            imageVector = if (threadType == ThreadTypes.BROADCAST) {
                Icons.Default.PersonOff
            } else {
                Icons.Default.Person
            },
            " ",
            modifier = Modifier
                .padding(4.dp)
                .wrapContentWidth(Alignment.End),
            tint = MaterialTheme.colors.primary,
        )
    }
}
