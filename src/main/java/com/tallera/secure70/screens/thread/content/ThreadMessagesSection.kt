/*
 * Draws a message thread in Compose. ThreadMessageColumn lays out the view model's messages in a
 * reversed LazyColumn and builds each item with ThreadMessageItemContent. NormalMessageRow chooses
 * the sent bubble or the received row; both wrap MessageContent, which stacks text, attachments,
 * date and a Completed tag. Selection lives in threadViewModel.selectedMessages: the tap handlers
 * here check whether it is non-empty and then toggle selection instead of opening details. The
 * bubble tails are GenericShape paths built from private extension properties on Size.
 */
package com.tallera.secure70.screens.thread.content

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.GenericShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.DropdownMenu
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tallera.common.composables.DarkScreenOverlay
import com.tallera.common.enums.Priority
import com.tallera.secure70.composables.ContactOrRoleIcon
import com.tallera.secure70.composables.CopyLinkText
import com.tallera.secure70.networking.resultClasses.ThreadMessage
import com.tallera.secure70.screens.thread.ThreadViewModel
import com.tallera.secure70.utils.launchers.PhoneCallLauncher
import com.tallera.secure70.utils.messageLinksOnClick

/**
 * The messages of the thread, newest at the bottom (reverse layout), with a loading row above the
 * oldest message while an older page loads.
 */
@Composable
fun ThreadMessageColumn(
    threadViewModel: ThreadViewModel,
    lazyListState: LazyListState,
    showMessageDetails: (ThreadMessage) -> Unit,
    phoneCallLauncher: PhoneCallLauncher
) {
    // Reversed for the reverse layout, so the newest message is index 0 at the bottom.
    val messagesReversed = threadViewModel.messages.reversed()
    // Each item is keyed by messageId, so item state and scroll position follow their message when
    // older or newer messages are added. LazyColumn throws if two messages share a messageId.
    LazyColumn(
        modifier = Modifier
            .background(MaterialTheme.colors.surface)
            .fillMaxSize(),
        state = lazyListState,
        reverseLayout = true
    ) {
        // Built once per content pass and called with the item scope and an index, so every row
        // reads the same reversed list.
        val itemContent = ThreadMessageItemContent(messagesReversed, threadViewModel, showMessageDetails, phoneCallLauncher)
        // contentType comes from ThreadMessageItemTypeKey over the same list, letting Compose
        // reuse compositions only between items of the same type.
        items(
            count = messagesReversed.size,
            key = { index -> messagesReversed[index].messageId },
            contentType = ThreadMessageItemTypeKey(messagesReversed)
        ) { index ->
            itemContent(this, index)
        }
        // With reverseLayout, the last item added is drawn at the top, above the oldest message.
        // Reading loadingMoreMessages.value here recomposes the list when a page load starts or
        // ends.
        if (threadViewModel.loadingMoreMessages.value) item(content = loadingItem)
    }
}

/**
 * Row for an auto-reply message, with the sender's photo, name and date
 */
@Composable
fun ReceivedAwayMessageRow(
    threadViewModel: ThreadViewModel,
    message: ThreadMessage,
    showMessageDetails: (ThreadMessage) -> Unit,
) {
    // Selection mode is active whenever any message is selected. The tap then toggles selection
    // instead of opening details.
    val messageModifier = Modifier
        .messagePointerInput(
            message,
            threadViewModel.selectedMessages.isNotEmpty(),
            showMessageDetails,
            threadViewModel::toggleSelectMessage
        )
        .fillMaxWidth()
        .background(Color.LightGray)

    // Left to right the row holds an 8dp gap, the 50dp sender icon, another 8dp gap, then the text
    // column filling the rest.
    Row(messageModifier, Arrangement.Start, Alignment.CenterVertically) {
        Spacer(modifier = Modifier.width(8.dp))
        ContactOrRoleIcon(
            size = 50.dp,
            threadContact = message.takenContact,
            contactOrRoleIconController = threadViewModel
        )
        Spacer(modifier = Modifier.width(8.dp))
        Column(modifier = Modifier
            .fillMaxWidth()
            .padding(end = 8.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Text(text = "Auto-Reply", color = Color.Black, fontWeight = FontWeight.Bold, modifier = Modifier.align(Alignment.CenterHorizontally))
            // Name and text are joined with ": ", e.g. takenName Front Desk and message Back at 5
            // give "Front Desk: Back at 5".
            Text(text = message.takenName + ": " + message.message, color = Color.Black)
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top
            ) {
                // The date row fills the width and arranges End, so the date sits at the trailing
                // edge under the text.
                Text(text = message.takenStamp.dayOrDateString(), color = Color.Black)
            }
        }
    }
}

/**
 * A message the system wrote into the thread, centred and without a sender.
 */
@Composable
fun SystemMessageBubble(text: String, date: String) {
    // Centred column: the grey rounded text first, then the given date string below it, drawn as
    // passed in faded onSurface colour.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 8.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = text,
            modifier = Modifier
                .background(Color.LightGray, RoundedCornerShape(8.dp))
                .padding(8.dp),
            color = Color.Black,
            textAlign = TextAlign.Center
        )
        Text(text = date, color = MaterialTheme.colors.onSurface.copy(alpha = .5f), fontSize = 14.sp)
    }
}

/**
 * Places one message at the trailing edge if sentByContactOrCurrentRole is true, otherwise at the
 * leading edge. The result is remembered per message, so the check runs again only when a
 * different message is passed.
 */
@Composable
fun NormalMessageRow(
    threadViewModel: ThreadViewModel,
    message: ThreadMessage,
    showMessageDetails: (ThreadMessage) -> Unit,
    phoneCallLauncher: PhoneCallLauncher
) {
    // Sent by the user (or one of the user's roles) or received.
    val userSentMessage = remember(message) { threadViewModel.sentByContactOrCurrentRole(message) }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 8.dp),
        horizontalArrangement = if (userSentMessage) Arrangement.End else Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Caps a bubble at 80% of the row. Example: a 400dp row gives at most 320dp.
        Column(
            modifier = Modifier.fillMaxWidth(0.8f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = if (userSentMessage) Alignment.End else Alignment.Start
        ) {
            // Both branches get the same view model and callbacks; only the bubble layout and
            // colours differ.
            if (userSentMessage) {
                UserSentMessageBubble(threadViewModel, message, phoneCallLauncher, showMessageDetails)
            } else {
                ReceivedMessageRow(threadViewModel, message, phoneCallLauncher, showMessageDetails)
            }
        }
    }
}

/**
 * Keying pointerInput on inEditMode restarts gesture detection when selection mode flips.
 */
fun Modifier.messagePointerInput(
    message: ThreadMessage,
    inEditMode: Boolean,
    showMessageDetails: (ThreadMessage) -> Unit,
    toggleSelectMessage: (ThreadMessage) -> Unit
) = pointerInput(message, inEditMode) {
    // A long press toggles selection in any mode, so it is how selection mode is entered. A tap
    // toggles only if inEditMode was true when this detector started.
    detectTapGestures(
        onLongPress = { toggleSelectMessage(message) },
        onTap = { if (inEditMode) toggleSelectMessage(message) else showMessageDetails(message) }
    )
}

/**
 * Sent bubble: a bordered column of banner, content and date, then a 20dp tail box aligned to the
 * row bottom on the trailing side. Border and tail are red for Priority.High, otherwise the theme
 * primary colour.
 */
@Composable
fun UserSentMessageBubble(
    threadViewModel: ThreadViewModel,
    message: ThreadMessage,
    phoneCallLauncher: PhoneCallLauncher,
    showMessageDetails: (ThreadMessage) -> Unit
) {
    val highPriority = message.priority == Priority.High
    val borderColor = if (highPriority) Color.Red else MaterialTheme.colors.primary
    // weight(1f, false) lets the bubble shrink to leave room for the tail without stretching short
    // messages. Its bottom-end corner is left square where the tail attaches.
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // Message bubble
        Column(
            modifier = Modifier
                .messagePointerInput(
                    message,
                    threadViewModel.selectedMessages.isNotEmpty(),
                    showMessageDetails,
                    threadViewModel::toggleSelectMessage
                )
                .border(1.dp, borderColor, RoundedCornerShape(topStart = 8.dp, topEnd = 8.dp, bottomStart = 8.dp))
                .width(IntrinsicSize.Max)
                .weight(1f, false),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.End
        ) {
            // The banner comes first, so a high priority bubble starts with the red strip under
            // its rounded top border.
            HighPriorityText(isHighPriority = highPriority)
            MessageContent(threadViewModel, message, showMessageDetails, phoneCallLauncher, MaterialTheme.colors.onSurface, Alignment.End)
        }
        // Chat bubble tail
        Box(
            modifier = Modifier
                .align(Alignment.Bottom)
                .size(20.dp)
                .background(borderColor, sentMessageShape())
        )
    }
}

/**
 * Received message: a light grey bubble with its tail on the leading side. In a group thread the
 * sender's name goes above it and the sender's icon before it. Border and tail are red for
 * Priority.High, otherwise light grey.
 */
@Composable
fun ReceivedMessageRow(
    threadViewModel: ThreadViewModel,
    message: ThreadMessage,
    phoneCallLauncher: PhoneCallLauncher,
    showMessageDetails: (ThreadMessage) -> Unit
) {
    val isHighPriority = message.priority == Priority.High
    val borderColor = if (isHighPriority) Color.Red else Color.LightGray
    // The sender's name and photo are shown only when the thread has more than one other member.
    val groupThread = threadViewModel.thread.value.getNonUserContacts(threadViewModel.account.contactId).size > 1
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Spacer(modifier = Modifier.width(8.dp))
        // The select-or-details gesture sits on the whole column, so the name, the icon area and
        // the bubble all respond to it.
        Column(
            modifier = Modifier.messagePointerInput(
                message,
                threadViewModel.selectedMessages.isNotEmpty(),
                showMessageDetails,
                threadViewModel::toggleSelectMessage
            ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            if (groupThread) {
                // The name is built from the roles list collected as state, so a change in
                // rolesList recomposes it. Long names are cut after three lines with an ellipsis.
                Text(
                    text = message.takenNameOrRole(threadViewModel.rolesList.collectAsState().value),
                    color = MaterialTheme.colors.onSurface.copy(0.5f),
                    fontSize = 14.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 3
                )
            }
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Bottom
            ) {
                // GroupReceivedIcon adds its own 8dp spacer before the icon.
                if (groupThread) GroupReceivedIcon(threadViewModel, message)
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // Chat bubble tail
                    Box(
                        modifier = Modifier
                            .align(Alignment.Bottom)
                            .size(20.dp)
                            .background(borderColor, receivedMessageShape())
                    )
                    // Background and border share one shape whose bottom-start corner stays
                    // square, where the tail drawn just before it attaches.
                    Row(
                        modifier = Modifier
                            .background(Color.LightGray, RoundedCornerShape(topStart = 8.dp, topEnd = 8.dp, bottomEnd = 8.dp))
                            .border(1.dp, borderColor, RoundedCornerShape(topStart = 8.dp, topEnd = 8.dp, bottomEnd = 8.dp))
                            .weight(1f, false),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // IntrinsicSize.Max width lets the fill-width priority banner match the
                        // widest content instead of the whole space the bubble may take.
                        Column(
                            modifier = Modifier.width(IntrinsicSize.Max),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {
                            HighPriorityText(isHighPriority = isHighPriority)
                            MessageContent(threadViewModel, message, showMessageDetails, phoneCallLauncher, Color.Black, Alignment.Start)
                        }
                    }
                }
            }
        }
    }
}

/**
 * The sender's photo in a group thread; a tap offers a reply to that sender alone.
 */
@Composable
fun GroupReceivedIcon(
    threadViewModel: ThreadViewModel,
    message: ThreadMessage
) {
    Spacer(Modifier.width(8.dp))
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Popup state is local to this icon, so each message row has its own. DarkScreenOverlay
        // dims the screen while the popup is open.
        val replyPopupExpanded = remember { mutableStateOf(false) }
        DarkScreenOverlay(enabled = replyPopupExpanded.value)
        Box(
            modifier = Modifier.pointerInput(Unit) {
                // The long press and tap handlers come from GroupReceivedIconToggleSelect and
                // GroupReceivedIconSelectOrExpand; the second one gets replyPopupExpanded so it
                // can open the menu.
                detectTapGestures(
                    onLongPress = GroupReceivedIconToggleSelect(threadViewModel, message),
                    onTap = GroupReceivedIconSelectOrExpand(threadViewModel, message, replyPopupExpanded)
                )
            },
            contentAlignment = Alignment.TopStart
        ) {
            DropdownMenu(
                expanded = replyPopupExpanded.value,
                onDismissRequest = { replyPopupExpanded.value = false }
            ) {
                // The menu's only entry; its click handler is built by
                // GroupReceivedIconReplyToNewContact for this message.
                Text(
                    "Reply to ${message.takenName}",
                    modifier = Modifier
                        .clickable(onClick = GroupReceivedIconReplyToNewContact(threadViewModel, message))
                        .padding(8.dp)
                )
            }
            ContactOrRoleIcon(
                size = 50.dp,
                threadContact = message.takenContact,
                contactOrRoleIconController = threadViewModel
            )
        }
    }
}

/**
 * Stacks the text, the attachments, the date and an optional Completed tag inside 8dp padding.
 * dateAlignment puts the date and the tag on the sender's side: End for sent bubbles, Start for
 * received ones.
 */
@Composable
fun MessageContent(
    threadViewModel: ThreadViewModel,
    message: ThreadMessage,
    showMessageDetails: (ThreadMessage) -> Unit,
    phoneCallLauncher: PhoneCallLauncher,
    textColor: Color,
    dateAlignment: Alignment.Horizontal
) {
    Column(
        modifier = Modifier.padding(8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Column(
            modifier = Modifier.align(Alignment.Start),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Text and attachments are each optional.
            if (message.message.isNotEmpty()) {
                MessageText(threadViewModel, message, phoneCallLauncher, showMessageDetails, textColor)
            }
            if (message.attachments.isNotEmpty()) {
                AttachmentsRow(threadViewModel, message, textColor)
            }
        }
        Spacer(modifier = Modifier.height(8.dp))
        SentMessageDateText(dateAlignment, message, textColor)
        // Completed is drawn only when message.completed is true, after an extra 8dp gap and in
        // the same faded style as the date.
        if (message.completed) {
            Spacer(Modifier.height(8.dp))
            Text(
                text = "Completed",
                modifier = Modifier.align(dateAlignment),
                color = textColor.copy(alpha = .5f),
                fontSize = 14.sp
            )
        }
    }
}

/**
 * Needs the ColumnScope receiver for Modifier.align. It formats takenStamp with dayOrDateString
 * and draws it at half the given colour's alpha.
 */
@Composable
fun ColumnScope.SentMessageDateText(alignment: Alignment.Horizontal, message: ThreadMessage, textColor: Color) {
    Text(
        text = message.takenStamp.dayOrDateString(),
        modifier = Modifier.align(alignment),
        color = textColor.copy(alpha = .5f),
        fontSize = 14.sp
    )
}

/**
 * Draws nothing when isHighPriority is false. Otherwise it draws a full-width white-on-red strip
 * rounded only at the top, to sit under the bubble's rounded top corners.
 */
@Composable
fun HighPriorityText(isHighPriority: Boolean) {
    if (isHighPriority) {
        Text(
            text = "High Priority",
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.Red, RoundedCornerShape(topStart = 8.dp, topEnd = 8.dp)),
            color = Color.White,
            textAlign = TextAlign.Center
        )
    }
}

/**
 * The message text with its links. Outside selection mode a tap opens the tapped link (or, off a
 * link, the message details) and a long press offers to copy an allowed link; while messages are
 * selected both only toggle this message.
 */
@Composable
fun MessageText(
    threadViewModel: ThreadViewModel,
    message: ThreadMessage,
    phoneCallLauncher: PhoneCallLauncher,
    showMessageDetails: (ThreadMessage) -> Unit,
    textColor: Color
) {
    // context and uriHandler are handed on to messageLinksOnClick when a link range is tapped.
    val context = LocalContext.current
    val uriHandler = LocalUriHandler.current
    // The annotated text is recomputed only when a different message is passed.
    val annotatedMessage = remember(message) { message.annotatedMessage }
    // allowedLinksTypesToCopy is read from the collected loginResult, so a new configuration
    // recomposes the text. A long press opens the copy dialog only outside selection mode and only
    // when CopyLinkText supplies openCopyDialog; otherwise it toggles the message.
    CopyLinkText(
        text = annotatedMessage,
        style = TextStyle(color = textColor, fontSize = 20.sp),
        allowedLinkTypesToCopy = threadViewModel.loginResult.collectAsState().value.configuration.allowedLinksTypesToCopy,
        phoneCallLauncher = phoneCallLauncher,
        onLongPress = { openCopyDialog ->
            if (threadViewModel.selectedMessages.isEmpty() && openCopyDialog != null) openCopyDialog()
            else threadViewModel.toggleSelectMessage(message)
        },
        onClick = { range ->
            when {
                // Selection is checked first, so in selection mode even a tap on a link only
                // toggles the message.
                threadViewModel.selectedMessages.isNotEmpty() -> threadViewModel.toggleSelectMessage(message)
                // A tapped link range goes to messageLinksOnClick together with
                // MessageTextShowDetails, built from showMessageDetails and this message.
                range != null -> range.messageLinksOnClick(phoneCallLauncher, MessageTextShowDetails(showMessageDetails, message), context, uriHandler)
                else -> showMessageDetails(message)
            }
        }
    )
}

/**
 * The tail of a sent bubble, drawn in a square box.
 */
@Composable
fun sentMessageShape() = GenericShape { size: Size, _: LayoutDirection ->
    lineTo(0f, size.startingLineAtY)
    // For a 30x30 px box, points5 is 10, startingLineAtY 20 and meetingLineAtY 30. The path runs
    // from the origin (0,0) to (0,20), then (30,0), (30,30), (10,30), and back to (0,20), and the
    // fill closes it.
    lineTo(size.width, 0f)
    lineTo(size.width, size.meetingLineAtY)
    lineTo(size.points5, size.meetingLineAtY)
    lineTo(0f, size.startingLineAtY)
}

@Composable
fun receivedMessageShape() = GenericShape { size: Size, _: LayoutDirection ->
    lineTo(0f, 0f)
    // For a 30x30 px box, the path runs from (0,0) to (30,0), then (30,20), (10,30), (0,20), and
    // the fill closes it back to the origin.
    lineTo(size.points15, 0f)
    lineTo(size.points15, size.startingLineAtY)
    lineTo(size.points5, size.meetingLineAtY)
    lineTo(0f, size.startingLineAtY)
}

// The bubble tails are drawn in a square box: the tail is the last third of its height.
private val Size.points5: Float get() = width / 3f
/**
 * points15 is the full width and meetingLineAtY the full height, so those points lie on the right
 * and bottom edges of the box.
 */
private val Size.points15: Float get() = width
/**
 * The value is the height minus a third of the width, so it equals two thirds of the height only
 * in a square box. A 30x30 box gives 20; a 30x60 box would give 50.
 */
private val Size.startingLineAtY: Float get() = height - points5
private val Size.meetingLineAtY: Float get() = height
