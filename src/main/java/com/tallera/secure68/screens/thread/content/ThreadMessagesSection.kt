package com.tallera.secure68.screens.thread.content

import android.os.Build
import android.widget.Toast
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
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import androidx.compose.foundation.shape.GenericShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.DropdownMenu
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tallera.common.composables.ClickableTextWithOffset
import com.tallera.common.composables.DarkScreenOverlay
import com.tallera.common.composables.SnackbarValues
import com.tallera.common.enums.Priority
import com.tallera.secure68.composables.ContactPhotoOrLetter
import com.tallera.secure68.networking.responseClasses.ThreadMessage
import com.tallera.secure68.screens.inbox.NewMessagesBanner
import com.tallera.secure68.screens.thread.ThreadViewModel
import com.tallera.secure68.utils.launchers.PhoneCallLauncher
import com.tallera.secure68.utils.launchers.rememberPhoneCallLauncher
import com.tallera.secure68.utils.messageLinksOnClick

@Composable
fun ThreadMessageColumn(
    threadViewModel: ThreadViewModel,
    setSnackbar: (SnackbarValues) -> Unit,
    lazyListState: LazyListState,
    setIntentTimestamp: () -> Unit,
    showMessageDetails: (ThreadMessage) -> Unit
){
    val loadingState = threadViewModel.loadingMoreMessages
    val coroutineScope = rememberCoroutineScope()
    // The list is reversed for the reverseLayout list, so the last element of messages becomes
    // index 0 at the bottom. Unread indexes and the banner tests refer to this reversed order.
    val messagesReversed = threadViewModel.messages.reversed()
    // Created once here and passed down, so each row shares one launcher.
    val callLauncher = rememberPhoneCallLauncher(setIntentTimestamp, setSnackbar, threadViewModel.loginResult)
    Scaffold {innerPadding ->
        LazyColumn(
            modifier = Modifier
                .padding(innerPadding)
                .background(MaterialTheme.colors.surface)
                .fillMaxSize(),
            state = lazyListState,
            reverseLayout = true
        ) {
            // Reading loadingState.value here recomposes the list when loading more messages
            // starts or stops.
            threadMessageItems(messagesReversed, threadViewModel, showMessageDetails, callLauncher, loadingState.value)
        }

        // Drawn over the list, so banners float above the messages.
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            // The messages are read inside the lambda, so it recalculates when the message list
            // changes. The banner conditions below are derived too, so the list's scrolling and
            // layout recompose this only when a banner shows or hides.
            val unreadMsgs = remember {derivedStateOf { unreadThreadMessages(threadViewModel.messages.reversed(), threadViewModel) } }

            // With reverseLayout, index 0 is drawn at the bottom, so an unread item whose index is
            // below firstVisibleItemIndex is scrolled out below the viewport. That is why this
            // banner sits at BottomCenter.
            if(remember { derivedStateOf { unreadMsgs.value.any{it.index < lazyListState.firstVisibleItemIndex} } }.value) {
                NewMessagesBanner(
                    alignment = Alignment.BottomCenter,
                    onClick = {
                        newMessagesBannerBottomClick(coroutineScope, lazyListState, unreadMsgs)
                    }
                )
            }

            // visibleItemsInfo.size plus firstVisibleItemIndex is one past the last visible index,
            // and the test is strict. Example: first = 10 with 6 visible (10..15) means unread
            // index 16 shows no banner and 17 does. These items are above the viewport, so this
            // banner sits at TopCenter.
            if(remember { derivedStateOf { unreadMsgs.value.any{it.index > lazyListState.layoutInfo.visibleItemsInfo.size+lazyListState.firstVisibleItemIndex} } }.value) {
                NewMessagesBanner(
                    alignment = Alignment.TopCenter,
                    onClick = {
                        newMessagesBannerTopClick(coroutineScope, lazyListState, unreadMsgs)
                    }
                )
            }
        }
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
){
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

    Row(messageModifier, Arrangement.Start, Alignment.CenterVertically){
        Spacer(modifier = Modifier.width(8.dp))
        ContactPhotoOrLetter(
            firstLetter = message.takenName[0],
            size = 50.dp,
            setImage = { setContactImage ->
                threadViewModel.setContactImage(message.takenContactId, setContactImage)
            },
            contactId = message.takenContactId,
            pictureVersion = threadViewModel.getContactPictureVersion(message.takenContactId)
        )
        Spacer(modifier = Modifier.width(8.dp))
        Column(modifier = Modifier
            .fillMaxWidth()
            .padding(end = 8.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Text(text = "Auto-Reply", color = Color.Black, fontWeight = FontWeight.Bold, modifier = Modifier.align(Alignment.CenterHorizontally))
            Text(text = message.takenName + ": " + message.message, color = Color.Black)
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top
            ) {
                Text(text = message.takenStamp.dayOrDateString() , color = Color.Black)
            }
        }
    }

}

@Composable
fun NormalMessageRow(
    threadViewModel: ThreadViewModel,
    message: ThreadMessage,
    showMessageDetails: (ThreadMessage) -> Unit,
    phoneCallLauncher: PhoneCallLauncher
){
    // Sent or received is decided once, by matching the account's contactId to takenContactId.
    // remember has no key, so it is not re-evaluated for a different message here.
    val userSentMessage = remember { threadViewModel.account.contactId == message.takenContactId }
    val rowModifier = Modifier
        .fillMaxWidth()
        .padding(vertical = 8.dp)
    val rowHorizontalArrangement = if (userSentMessage) {
        Arrangement.End
    } else {
        Arrangement.Start
    }

    Row(
        modifier = rowModifier,
        horizontalArrangement = rowHorizontalArrangement,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Caps a bubble at 80% of the row. Example: a 400dp row gives at most 320dp.
        val columnModifier = Modifier.fillMaxWidth(0.8f)
        val columnHorizontalAlignment = if (userSentMessage) {
            Alignment.End
        } else {
            Alignment.Start
        }
        Column(
            modifier = columnModifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = columnHorizontalAlignment
        ) {
            if (userSentMessage) {
                UserSentMessageBubble(threadViewModel, message, phoneCallLauncher, showMessageDetails)
            } else {
                ReceivedMessageRow(threadViewModel, message, phoneCallLauncher, showMessageDetails)
            }
        }
    }
}

/**
 * Keying pointerInput on inEditMode restarts gesture detection when selection mode flips. Without
 * the key, the tap handler would keep the inEditMode captured when it started.
 */
fun Modifier.messagePointerInput(
    message: ThreadMessage,
    inEditMode: Boolean,
    showMessageDetails: (ThreadMessage)->Unit,
    toggleSelectMessage: (ThreadMessage)->Unit
) = pointerInput(message, inEditMode){
    detectTapGestures(
        onLongPress = messagePointerLongPress(toggleSelectMessage, message),
        onTap = messagePointerTap(
            inEditMode,
            toggleSelectMessage,
            message,
            showMessageDetails
        )
    )
}

@Composable
fun UserSentMessageBubble(
    threadViewModel: ThreadViewModel,
    message: ThreadMessage,
    phoneCallLauncher: PhoneCallLauncher,
    showMessageDetails: (ThreadMessage) -> Unit
){
    // Fixed for this call site, because remember has no key. The same colour is used for the
    // border and the tail so both match.
    val highPriority = remember {message.priority == Priority.High}
    val borderColor = if(highPriority) {
        Color.Red
    } else {
        MaterialTheme.colors.primary
    }

    // The bubble has weight(1f, false) and IntrinsicSize.Max, so it shrinks to its content and
    // never pushes the 20dp tail out. Its bottom-end corner stays square where the tail attaches.
    Row(
        modifier = Modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ){
        // Message bubble
        Column(
            modifier = Modifier
                .messagePointerInput(
                    message,
                    threadViewModel.selectedMessages.isNotEmpty(),
                    showMessageDetails,
                    threadViewModel::toggleSelectMessage
                )
                .border(
                    1.dp,
                    borderColor,
                    RoundedCornerShape(
                        topStart = 8.dp,
                        topEnd = 8.dp,
                        bottomStart = 8.dp
                    )
                )
                .width(IntrinsicSize.Max)
                .weight(1f, false),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.End
        ) {
            // Inside a column of IntrinsicSize.Max, the banner's fillMaxWidth spans the widest
            // content rather than the full 80% width.
            HighPriorityText(isHighPriority = highPriority)
            MessageContent(
                threadViewModel,
                message,
                showMessageDetails,
                phoneCallLauncher,
                MaterialTheme.colors.onSurface,
                Alignment.End
            )
        }
        // Chat bubble tail
        Box(
            modifier = Modifier
                .align(Alignment.Bottom)
                .size(20.dp)
                .background(
                    borderColor,
                    sentMessageShape()
                )
        )
    }
}

@Composable
fun ReceivedMessageRow(
    threadViewModel: ThreadViewModel,
    message: ThreadMessage,
    phoneCallLauncher: PhoneCallLauncher,
    showMessageDetails: (ThreadMessage) -> Unit
){
    // Fixed for this call site, like the sent bubble.
    val isHighPriority = remember {message.priority == Priority.High}
    val borderColor = if(isHighPriority) {
        Color.Red
    } else {
        Color.LightGray
    }
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Spacer(modifier = Modifier.width(8.dp))

        Column(modifier = Modifier
            .messagePointerInput(
                message,
                threadViewModel.selectedMessages.isNotEmpty(),
                showMessageDetails,
                threadViewModel::toggleSelectMessage
            ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // contact name
            if(threadViewModel.thread.value.contacts.size > 1) {
                // The sender's name is shown only when the thread has more than one contact.
                val color = MaterialTheme.colors.onSurface.copy(0.5f)
                Text(
                    text = message.takenName,
                    color = color,
                    fontSize = 14.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 3
                )
            }

            // received message row
            Row(
                modifier = Modifier,
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Bottom
            ) {
                // profile picture
                if(threadViewModel.thread.value.contacts.size > 1) {
                    // The photo is shown only in group threads, like the name above.
                    GroupReceivedIcon(
                        threadViewModel = threadViewModel,
                        message = message
                    )
                }
                // Message bubble
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // Chat bubble tail
                    Box(
                        modifier = Modifier
                            .align(Alignment.Bottom)
                            .size(20.dp)
                            .background(
                                borderColor,
                                receivedMessageShape()
                            )
                    )
                    // message content
                    Row(
                        modifier = Modifier
                            .background(Color.LightGray, RoundedCornerShape(topStart = 8.dp, topEnd = 8.dp, bottomEnd = 8.dp))
                            .border(1.dp, borderColor, RoundedCornerShape(topStart = 8.dp, topEnd = 8.dp, bottomEnd = 8.dp))
                            .weight(1f, false),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // IntrinsicSize.Max lets the high priority banner match the widest line of
                        // content.
                        Column(
                            modifier = Modifier.width(IntrinsicSize.Max),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {
                            HighPriorityText(isHighPriority = isHighPriority)
                            MessageContent(
                                threadViewModel,
                                message,
                                showMessageDetails,
                                phoneCallLauncher,
                                Color.Black,
                                Alignment.Start
                            )
                        }

                    }//Message bubble
                }
            }//end received message row
        } // end receive message column

    }
}

@Composable
fun GroupReceivedIcon(
    threadViewModel: ThreadViewModel,
    message: ThreadMessage
){
    // This Spacer is emitted outside the Column, so it becomes a separate child of the caller's
    // Row, before the photo.
    Spacer(Modifier.width(8.dp))
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // threadContactPopup state
        val threadContactPopup = remember{ mutableStateOf(false) }
        // dark the screen when this appear
        DarkScreenOverlay(enabled = threadContactPopup.value)

        // Contact image box
        val imageBoxModifier =
            Modifier
                .pointerInput(Unit) {
                    // Keyed on Unit, so detection never restarts. The handlers keep the
                    // threadViewModel and message from the first composition.
                    detectTapGestures(
                        onLongPress = ToggleSelectOnTap(threadViewModel, message),
                        onTap = ToggleSelectOrOpenReply(
                            threadViewModel,
                            message,
                            threadContactPopup
                        )
                    )
                }
        // The DropdownMenu is anchored to this Box, so the menu opens at the contact photo.
        Box(modifier = imageBoxModifier, contentAlignment = Alignment.TopStart) {
            // dropdown menu
            DropdownMenu(
                expanded = threadContactPopup.value,
                onDismissRequest = {
                    threadContactPopup.value = false
                }
            ) {
                Text(
                    "Reply to ${message.takenName}",
                    modifier = Modifier
                        .clickable(
                            onClick = ReplyToNewContact(
                                threadViewModel,
                                message
                            )
                        )
                        .padding(8.dp)
                )
            }
            // contact image
            ContactPhotoOrLetter(
                firstLetter = message.takenName[0],
                size = 50.dp,
                setImage = { imagePath ->
                    threadViewModel.setContactImage(message.takenContactId, imagePath)
                },
                contactId = message.takenContactId,
                pictureVersion = threadViewModel.getContactPictureVersion(message.takenContactId)
            )
        }
    }
}

@Composable
fun MessageContent(
    threadViewModel: ThreadViewModel,
    message: ThreadMessage,
    showMessageDetails: (ThreadMessage) -> Unit,
    phoneCallLauncher: PhoneCallLauncher,
    textColor: Color,
    dateAlignment: Alignment.Horizontal
){

    Column(
        modifier = Modifier
            .padding(8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Column(
            modifier = Modifier.align(Alignment.Start),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ){
            // Text message
            if (message.message.isNotEmpty()) {
                // Text and attachments are each optional. A message with neither shows only its
                // date.
                MessageText(
                    threadViewModel,
                    message,
                    phoneCallLauncher,
                    showMessageDetails,
                    textColor
                )
            }
            // attachments' container
            if (message.attachments.isNotEmpty()) {
                // Passes this ColumnScope so AttachmentsRow can use column alignment.
                AttachmentsRow(threadViewModel, message, textColor)
            }
        }

        Spacer(modifier = Modifier.height(8.dp))

        SentMessageDateText(dateAlignment, message, textColor)

        // Only completed == 2 shows the label. Every other value shows nothing.
        if(message.completed == 2) {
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
 * Used for both sent and received bubbles. Alignment and colour come from the caller.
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

@Composable
fun HighPriorityText(isHighPriority: Boolean) {
    if (isHighPriority) {
        Text(
            text = "High Priority",
            modifier = Modifier
                .fillMaxWidth()
                .background(
                    Color.Red,
                    RoundedCornerShape(topStart = 8.dp, topEnd = 8.dp)
                ),
            color = Color.White,
            textAlign = TextAlign.Center
        )
    }
}

/**
 * Responsible of displaying the text message
 */
@Composable
fun MessageText(
    threadViewModel: ThreadViewModel,
    message: ThreadMessage,
    phoneCallLauncher: PhoneCallLauncher,
    showMessageDetails: (ThreadMessage) -> Unit,
    textColor: Color
){
    val context = LocalContext.current
    val clipboardManager = LocalClipboardManager.current
    val uriHandler = LocalUriHandler.current
    // remember has no key, so the annotated text is fixed for this call site even if message
    // changes.
    val annotatedMessage = remember {message.annotatedMessage}
    ClickableTextWithOffset (
        text = annotatedMessage,
        style = TextStyle(color = textColor, fontSize = 20.sp),
        onClick = { offset ->
            val annotationTap = annotatedMessage
                .getStringAnnotations(offset, offset)
                .firstOrNull()

            if(annotationTap != null) {
                // copy phone number to clipboard on click
                if(annotationTap.tag == "phone") {
                     clipboardManager.setText(AnnotatedString(annotationTap.item))
                    // On API 33 and above the system shows its own clipboard confirmation, so the
                    // toast is shown only up to API 32.
                    if (Build.VERSION.SDK_INT <= 32) {
                        Toast.makeText(context, "Phone number copied to clipboard.", Toast.LENGTH_SHORT)
                            .show()
                    }
                }
                // this is not a phone number, we want selection
                else {
                    // Any annotation other than "phone" toggles selection on a tap. A tap at an
                    // offset with no annotation does nothing.
                    threadViewModel.toggleSelectMessage(message)
                }
            }
        },
        // on tap
        onLongPress = { offset ->
            if(threadViewModel.selectedMessages.isEmpty()) {
                // Outside selection mode, a long press hands the offset to messageLinksOnClick.
                // Inside selection mode, it only toggles selection.
                annotatedMessage.messageLinksOnClick(
                    offset,
                    phoneCallLauncher = phoneCallLauncher,
                    clickThrough = ShowMessageDetailsClick(showMessageDetails, message),
                    context,
                    uriHandler = uriHandler
                )
            } else {
                threadViewModel.toggleSelectMessage(message)
            }
        }
    )
}

/**
 * layoutDirection is unused, so the tail is not mirrored in right-to-left layouts. The path starts
 * at the origin, and filling closes it implicitly, so the last point need not return there.
 */
@Composable
fun sentMessageShape() = GenericShape {
    size: Size, layoutDirection: LayoutDirection ->
        val startLineX = 0f
        val startLineY = size.startingLineAtY
        // nodes
        lineTo(
            x = startLineX,
            y = startLineY
        )  // path starting point
        lineTo(size.width, 0f)  // top right
        lineTo(size.width, size.meetingLineAtY)  // where the 2 line meet, bottom left of upright class
        lineTo(size.points5,size.meetingLineAtY)  // 5 is the size of the square containing the chat bubble tail
        lineTo(startLineX, size.startingLineAtY)  // bottom left
}

@Composable
fun receivedMessageShape() = GenericShape {
        size: Size, layoutDirection: LayoutDirection ->
    // nodes
    lineTo(0f, 0f)
    lineTo(size.points15, 0f)
    lineTo(size.points15, size.startingLineAtY)
    lineTo(size.points5, size.meetingLineAtY)
    lineTo(0f, size.startingLineAtY)
}

private fun LazyListScope.threadMessageItems(
    messages: List<ThreadMessage>,
    threadViewModel: ThreadViewModel,
    showMessageDetails: (ThreadMessage) -> Unit,
    phoneCallLauncher: PhoneCallLauncher,
    loadingMoreMessages: Boolean
) {
    val threadMessageItem = ThreadMessageItem(messages, threadViewModel, showMessageDetails, phoneCallLauncher)
    items(
        count = messages.size,
        key = { index -> messages[index].messageId },
        contentType = ThreadMessageItemContentType(messages)
    ) { index ->
        with(threadMessageItem) { invoke(index) }
    }
    // With the reversed layout the loading row is drawn above the oldest message.
    if (loadingMoreMessages) item(content = ThreadMessagesLoadingItem)
}

/**
 * Messages from other contacts not yet read, with their index in the reversed list.
 */
private fun unreadThreadMessages(
    messagesReversed: List<ThreadMessage>,
    threadViewModel: ThreadViewModel
): List<IndexedValue<ThreadMessage>> =
    messagesReversed.withIndex().filter {
        it.value.takenContactId != threadViewModel.account.contactId && !it.value.readByUser && !it.value.sentReadReceipt
    }

private fun newMessagesBannerBottomClick(
    coroutineScope: CoroutineScope,
    lazyListState: LazyListState,
    unreadMessages: State<List<IndexedValue<ThreadMessage>>>
) {
    coroutineScope.launch { lazyListState.animateScrollToItem(unreadMessages.value.minOf { it.index }) }
}

private fun newMessagesBannerTopClick(
    coroutineScope: CoroutineScope,
    lazyListState: LazyListState,
    unreadMessages: State<List<IndexedValue<ThreadMessage>>>
) {
    coroutineScope.launch { lazyListState.animateScrollToItem(unreadMessages.value.maxOf { it.index }) }
}

private fun messagePointerLongPress(
    toggleSelectMessage: (ThreadMessage) -> Unit,
    message: ThreadMessage
): (Offset) -> Unit = { toggleSelectMessage(message) }

/**
 * While messages are selected a tap toggles this one; otherwise it shows the message details.
 */
private fun messagePointerTap(
    inEditMode: Boolean,
    toggleSelectMessage: (ThreadMessage) -> Unit,
    message: ThreadMessage,
    showMessageDetails: (ThreadMessage) -> Unit
): (Offset) -> Unit = {
    if (inEditMode) toggleSelectMessage(message) else showMessageDetails(message)
}

// The bubble tails are drawn in a square box: the tail is the last third of its height.
private val Size.points5: Float get() = width / 3f
private val Size.points15: Float get() = width
private val Size.startingLineAtY: Float get() = height - points5
private val Size.meetingLineAtY: Float get() = height
