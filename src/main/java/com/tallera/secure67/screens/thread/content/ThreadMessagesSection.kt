package com.tallera.secure67.screens.thread.content

import kotlinx.coroutines.launch
import kotlinx.coroutines.CoroutineScope
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.geometry.Size
import androidx.compose.runtime.State
import androidx.compose.foundation.lazy.LazyListScope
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
import androidx.compose.foundation.shape.GenericShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.DropdownMenu
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tallera.common.composables.ClickableTextWithOffset
import com.tallera.common.composables.DarkScreenOverlay
import com.tallera.common.composables.SnackbarValues
import com.tallera.common.enums.Priority
import com.tallera.secure67.composables.ContactPhotoOrLetter
import com.tallera.secure67.networking.responseClasses.MsmMessage
import com.tallera.secure67.networking.utils.messageLinksOnClick
import com.tallera.secure67.screens.inbox.NewMessagesBanner
import com.tallera.secure67.screens.thread.ThreadViewModel
import com.tallera.secure67.utils.launchers.PhoneCallLauncher
import com.tallera.secure67.utils.launchers.rememberPhoneCallLauncher

@Composable
fun ThreadMessageColumn(
    threadViewModel: ThreadViewModel,
    setSnackbar: (SnackbarValues) -> Unit,
    lazyListState: LazyListState,
    setIntentTimestamp: () -> Unit,
    showMessageDetails: (MsmMessage) -> Unit,
) {
    val loadingMoreMessages by threadViewModel.loadingMoreMessages
    val coScope = rememberCoroutineScope()
    // Reversed copy, rebuilt on every recomposition; with reverseLayout it puts index 0 at the
    // bottom of the screen, so lower indices are further down the thread.
    val messages = threadViewModel.messages.reversed()
    val phoneCallLauncher = rememberPhoneCallLauncher(
        setIntentTimestamp = setIntentTimestamp,
        setSnackbar = setSnackbar
    )

    Scaffold { paddingValues ->
        LazyColumn(
            modifier = Modifier
                .padding(paddingValues)
                .background(MaterialTheme.colors.surface)
                .fillMaxSize(),
            state = lazyListState,
            reverseLayout = true
        ) {
            threadMessageItems(
                messages,
                threadViewModel,
                showMessageDetails,
                phoneCallLauncher,
                loadingMoreMessages
            )
        }
        // Drawn after the list so the banners overlay it instead of taking layout space.
        Box(modifier = Modifier.fillMaxSize()) {
            // Remembered without keys, so this is built once; derivedStateOf then recomputes when
            // the message list read inside it changes, and the banners below only recompose when
            // its result changes.
            val unread = remember { derivedStateOf { unreadMessagesCondition(threadViewModel.messages.reversed(), threadViewModel) } }
            // Unread messages below the visible range (list is reversed)
            if (unread.value.any { it.index < lazyListState.firstVisibleItemIndex }) {
                // Sits at the bottom because lower indices are drawn lower in the reversed layout.
                NewMessagesBanner(
                    Alignment.BottomCenter,
                    onClick = { scrollToNewMessages(coScope, lazyListState, unread) }
                )
            }
            // Unread messages above the visible range
            if (unread.value.any { it.index > lazyListState.layoutInfo.visibleItemsInfo.size + lazyListState.firstVisibleItemIndex }) {
                // Needs an unread index above first visible index plus visible item count; e.g.
                // first visible 5 with 10 items on screen needs index 16 or more.
                NewMessagesBanner(
                    Alignment.TopCenter,
                    onClick = { scrollToOldestUnread(coScope, lazyListState, unread) }
                )
            }
        }
    }
}

@Composable
fun ReceivedAwayMessageRow(
    threadViewModel: ThreadViewModel,
    message: MsmMessage,
    showMessageDetails: (MsmMessage) -> Unit
) {
    // Auto-reply rows take the same tap and long-press handling as normal bubbles, so they can be
    // selected too.
    val modifier = Modifier
        .messagePointerInput(
            message,
            threadViewModel.selectedMessages.isNotEmpty(),
            showMessageDetails,
            toggleSelectMessage = threadViewModel::toggleSelectMessage
        )
        .fillMaxWidth()
        .background(Color.LightGray)
    Row(
        modifier,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Spacer(modifier = Modifier.width(8.dp))
        // takenName must be non-empty; indexing [0] throws on an empty name.
        ContactPhotoOrLetter(
            firstLetter = message.takenName[0],
            setImage = { img -> threadViewModel.setContactImage(message.takenContactId, img) },
            size = 50.dp,
            contactId = message.takenContactId,
            pictureVersion = threadViewModel.getContactPictureVersion(message.takenContactId)
        )
        Spacer(modifier = Modifier.width(8.dp))
        Column(modifier = Modifier
            .fillMaxWidth()
            .padding(end = 8.dp)) {
            Text(
                text = "Auto-Reply",
                color = Color.Black,
                modifier = Modifier.align(Alignment.CenterHorizontally),
                fontWeight = FontWeight.Bold,
            )
            Text(
                text = "${message.takenName}: ${message.message}",
                color = Color.Black,
            )
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.End
            ) {
                Text(
                    text = message.takenStamp.dayOrDateString(),
                    color = Color.Black,
                )
            }
        }
    }
}

@Composable
fun NormalMessageRow(
    threadViewModel: ThreadViewModel,
    message: MsmMessage,
    showMessageDetails: (MsmMessage) -> Unit,
    phoneCallLauncher: PhoneCallLauncher,
) {
    // Remembered without keys: computed once for this composition slot and not recomputed if a
    // different message is later shown here.
    val sentByMe = remember { threadViewModel.account.contactId == message.takenContactId }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = if (sentByMe) Arrangement.End else Arrangement.Start,
    ) {
        // Bubbles take at most 80% of the row width, leaving the rest as margin on the opposite
        // side.
        Column(
            modifier = Modifier.fillMaxWidth(0.8f),
            horizontalAlignment = if (sentByMe) Alignment.End else Alignment.Start
        ) {
            if (sentByMe) {
                UserSentMessageBubble(threadViewModel, message, phoneCallLauncher, showMessageDetails)
            } else {
                ReceivedMessageRow(threadViewModel, message, phoneCallLauncher, showMessageDetails)
            }
        }
    }
}

/**
 * Keyed on message and inEditMode so the gesture detector restarts when either changes; otherwise
 * the tap handler would keep the edit mode captured when it first started.
 */
fun Modifier.messagePointerInput(
    message: MsmMessage,
    inEditMode: Boolean,
    showMessageDetails: (MsmMessage) -> Unit,
    toggleSelectMessage: (MsmMessage) -> Unit
) = this.pointerInput(message, inEditMode) {
    // Long press always goes through messagePointerLongPress; tap behaviour also depends on
    // inEditMode.
    detectTapGestures(
        onLongPress = { messagePointerLongPress(
            toggleSelectMessage,
            message
        ) },
        onTap = { messagePointerTap(
            inEditMode,
            toggleSelectMessage,
            message,
            showMessageDetails
        ) })
}

@Composable
fun UserSentMessageBubble(
    threadViewModel: ThreadViewModel,
    message: MsmMessage,
    phoneCallLauncher: PhoneCallLauncher,
    showMessageDetails: (MsmMessage) -> Unit
) {
    // Computed once per composition slot, like sentByMe; the colour below follows it.
    val highPriority = remember { message.priority == Priority.High }
    val color = if (highPriority) Color.Red else MaterialTheme.colors.primary
    Row(
        modifier = Modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // Edit mode means at least one message is selected, so the first long press enters it and
        // deselecting the last one leaves it.
        val inEditMode = threadViewModel.selectedMessages.isNotEmpty()
        Column(
            modifier = Modifier
                .messagePointerInput(
                    message,
                    inEditMode,
                    showMessageDetails,
                    toggleSelectMessage = threadViewModel::toggleSelectMessage)
                .border(
                    1.dp,
                    color,
                    RoundedCornerShape(
                        topStart = 8.dp,
                        topEnd = 8.dp,
                        bottomStart = 8.dp
                    )
                )
                .width(IntrinsicSize.Max)
                .weight(1f, fill = false),
            horizontalAlignment = Alignment.End
        ) {
            HighPriorityText(highPriority)
            MessageContent(threadViewModel, message, showMessageDetails, phoneCallLauncher, MaterialTheme.colors.onSurface, Alignment.End)
        }
        Box(
            modifier = Modifier
                .align(Alignment.Bottom)
                .size(20.dp)
                .background(color, sentMessageShape())
        )
    }
}

@Composable
fun ReceivedMessageRow(
    threadViewModel: ThreadViewModel,
    message: MsmMessage,
    phoneCallLauncher: PhoneCallLauncher,
    showMessageDetails: (MsmMessage) -> Unit
) {
    // Computed once per composition slot; a later priority change on the same message is not
    // reflected.
    val highPriority = remember { message.priority == Priority.High }
    val color = if (highPriority) Color.Red else Color.LightGray
    Row(
        modifier = Modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Spacer(modifier = Modifier.width(8.dp))
        Column(
            modifier = Modifier.messagePointerInput(message, threadViewModel.selectedMessages.isNotEmpty(), showMessageDetails, threadViewModel::toggleSelectMessage),
        ) {
            // Sender name is shown only in group threads (more than one contact).
            if (threadViewModel.thread.value.contacts.size > 1) {
                Text(
                    text = message.takenName,
                    color = MaterialTheme.colors.onSurface.copy(alpha = 0.5f),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 3,
                    fontSize = 14.sp
                )
            }
            Row(
                modifier = Modifier,
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Bottom
            ) {
                // Avatar with the reply popup also appears only in group threads.
                if (threadViewModel.thread.value.contacts.size > 1) {
                    GroupReceivedIcon(threadViewModel, message)
                }
                Row(
                    modifier = Modifier,
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    Box(
                        modifier = Modifier
                            .align(Alignment.Bottom)
                            .size(20.dp)
                            .background(color, receivedMessageShape())
                    )
                    // Fill and border share one shape so the outline follows the fill; bottomStart
                    // stays square where the tail box attaches.
                    Row(
                        modifier = Modifier
                            .background(
                                Color.LightGray,
                                RoundedCornerShape(
                                    topStart = 8.dp,
                                    topEnd = 8.dp,
                                    bottomEnd = 8.dp
                                )
                            )
                            .border(
                                1.dp,
                                color,
                                RoundedCornerShape(
                                    topStart = 8.dp,
                                    topEnd = 8.dp,
                                    bottomEnd = 8.dp
                                )
                            )
                            .weight(1f, fill = false),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Column(modifier = Modifier.width(IntrinsicSize.Max), horizontalAlignment = Alignment.Start) {
                            HighPriorityText(highPriority)
                            MessageContent(threadViewModel, message, showMessageDetails, phoneCallLauncher, Color.Black, Alignment.Start)
                        }
                    }
                }
            }
        }
    }
}

@Composable
fun GroupReceivedIcon(
    threadViewModel: ThreadViewModel,
    message: MsmMessage,
) {
    Spacer(modifier = Modifier.width(8.dp))
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        val popupExpanded = remember { mutableStateOf(false) }
        // Dims the screen only while the reply popup is open.
        DarkScreenOverlay(popupExpanded.value)
        Box(
            modifier = Modifier.pointerInput(Unit) {
                detectTapGestures(
                    onLongPress = GroupReceivedIconToggleTap(threadViewModel, message),
                    onTap = GroupReceivedIconTapOrExpand(threadViewModel, message, popupExpanded)
                )
            }
        ) {
            DropdownMenu(
                expanded = popupExpanded.value,
                onDismissRequest = { popupExpanded.value = false }
            ) {
                Text(
                    text = "Reply to ${message.takenName}",
                    modifier = Modifier
                        .clickable(onClick = GroupReceivedIconReplyToNewContact(threadViewModel, message))
                        .padding(8.dp)
                )
            }
            // Same non-empty takenName rule as the auto-reply row.
            ContactPhotoOrLetter(
                firstLetter = message.takenName[0],
                setImage = { img -> threadViewModel.setContactImage(message.takenContactId, img) },
                size = 50.dp,
                contactId = message.takenContactId,
                pictureVersion = threadViewModel.getContactPictureVersion(message.takenContactId)
            )
        }
    }
}

@Composable
fun MessageContent(
    threadViewModel: ThreadViewModel,
    message: MsmMessage,
    showMessageDetails: (MsmMessage) -> Unit,
    phoneCallLauncher: PhoneCallLauncher,
    textColor: Color,
    dateAlignment: Alignment.Horizontal
) {
    val padding = Modifier.padding(8.dp)
    Column(
        modifier = padding,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Text and attachments stay start-aligned even when the date is aligned to the end.
        Column(modifier = Modifier.align(Alignment.Start)) {
            if (message.message.isNotEmpty()) {
                MessageText(
                    threadViewModel,
                    message,
                    phoneCallLauncher,
                    showMessageDetails,
                    textColor
                )
            }
            if (message.attachments.isNotEmpty()) {
                AttachmentsRow(threadViewModel, message, textColor)
            }
        }
        Spacer(modifier = Modifier.height(8.dp))
        SentMessageDateText(dateAlignment, message, textColor)
        // Only the value 2 adds the label; any other value shows nothing extra.
        if (message.completed == 2) {
            Spacer(modifier = Modifier.height(8.dp))
            Text(
                text = "Completed",
                modifier = Modifier.align(dateAlignment),
                color = textColor.copy(alpha = 0.5f),
                fontSize = 14.sp
            )
        }
    }
}

@Composable
fun ColumnScope.SentMessageDateText(
    alignment: Alignment.Horizontal,
    message: MsmMessage,
    textColor: Color
) {
    Text(
        text = message.takenStamp.dayOrDateString(),
        modifier = Modifier.align(alignment),
        color = textColor.copy(alpha = 0.5f),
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
                    Color.Red, RoundedCornerShape(
                        topStart = 8.dp,
                        topEnd = 8.dp
                    )
                ),
            color = Color.White,
            textAlign = TextAlign.Center
        )
    }
}

@Composable
fun MessageText(
    threadViewModel: ThreadViewModel,
    message: MsmMessage,
    phoneCallLauncher: PhoneCallLauncher,
    showMessageDetails: (MsmMessage) -> Unit,
    textColor: Color
) {
    val context = LocalContext.current
    val clipboardManager = LocalClipboardManager.current
    val uriHandler = LocalUriHandler.current
    // Remembered without keys, so annotations and offsets come from the first annotatedMessage
    // seen in this slot.
    val mainMessageAnnotatedString = remember { message.getAnnotatedMessage() }

    ClickableTextWithOffset(
        text = mainMessageAnnotatedString,
        style = TextStyle(color = textColor, fontSize = 20.sp),
        onClick = { offset ->
            val annotation =
                mainMessageAnnotatedString.getStringAnnotations(offset, offset).firstOrNull()
            if (annotation != null) {
                // A phone annotation is copied to the clipboard; any other annotation toggles
                // selection; an offset with no annotation does nothing.
                if (annotation.tag == "phone") {
                    clipboardManager.setText(AnnotatedString(annotation.item))
                    // Newer Android versions show their own clipboard confirmation
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
                        // S_V2 is API 32, so this toast appears on API 32 and below only.
                        Toast
                            .makeText(
                                context,
                                "Phone number copied to clipboard.",
                                Toast.LENGTH_SHORT
                            )
                            .show()
                    }
                } else {
                    threadViewModel.toggleSelectMessage(message)
                }
            }
        },
        onLongPress = { offset ->
            if (threadViewModel.selectedMessages.isEmpty()) {
                // Links and phone numbers are handled here; a press that hits neither falls back
                // to showing the message details.
                mainMessageAnnotatedString.messageLinksOnClick(
                    offset,
                    phoneCallLauncher,
                    clickThrough = MessageTextShowDetails(showMessageDetails, message),
                    context = context,
                    uriHandler = uriHandler
                )
            } else {
                threadViewModel.toggleSelectMessage(message)
            }
        }
    )
}

@Composable
fun sentMessageShape() = GenericShape(sentMessageShapeLambda())

@Composable
fun receivedMessageShape() = GenericShape(receivedMessageShapeLambda())

private fun LazyListScope.threadMessageItems(
    messages: List<MsmMessage>,
    threadViewModel: ThreadViewModel,
    showMessageDetails: (MsmMessage) -> Unit,
    phoneCallLauncher: PhoneCallLauncher,
    loadingMoreMessages: Boolean
) {
    val itemContent = ThreadMessagesItemContent(messages, threadViewModel, showMessageDetails, phoneCallLauncher)
    items(
        count = messages.size,
        key = ThreadMessagesItemsKey(ThreadMessageColumnKey, messages),
        contentType = ThreadMessagesItemsContentType(messages)
    ) { index ->
        itemContent(this, index)
    }
    // With the reversed layout the loading row is drawn above the oldest message.
    if (loadingMoreMessages) item { ThreadMessagesLoading() }
}

/**
 * Messages from other contacts not yet read, with their index in the reversed list.
 */
private fun unreadMessagesCondition(
    messagesReversed: List<MsmMessage>,
    threadViewModel: ThreadViewModel
): List<IndexedValue<MsmMessage>> =
    messagesReversed.withIndex().filter {
        it.value.takenContactId != threadViewModel.account.contactId && !it.value.readByUser && !it.value.sentReadReceipt
    }

private fun scrollToNewMessages(
    coroutineScope: CoroutineScope,
    lazyListState: LazyListState,
    unreadMessages: State<List<IndexedValue<MsmMessage>>>
) {
    coroutineScope.launch { lazyListState.animateScrollToItem(unreadMessages.value.minOf { it.index }) }
}

private fun scrollToOldestUnread(
    coroutineScope: CoroutineScope,
    lazyListState: LazyListState,
    unreadMessages: State<List<IndexedValue<MsmMessage>>>
) {
    coroutineScope.launch { lazyListState.animateScrollToItem(unreadMessages.value.maxOf { it.index }) }
}

private fun messagePointerLongPress(
    toggleSelectMessage: (MsmMessage) -> Unit,
    message: MsmMessage
) {
    toggleSelectMessage(message)
}

/**
 * While messages are selected a tap toggles this one; otherwise it shows the message details.
 */
private fun messagePointerTap(
    inEditMode: Boolean,
    toggleSelectMessage: (MsmMessage) -> Unit,
    message: MsmMessage,
    showMessageDetails: (MsmMessage) -> Unit
) {
    if (inEditMode) toggleSelectMessage(message) else showMessageDetails(message)
}

/**
 * Tail of a sent bubble, drawn in its square box from the bottom left up to the top right.
 */
private fun sentMessageShapeLambda(): Path.(Size, LayoutDirection) -> Unit = { size, _ ->
    lineTo(0f, size.height - size.width / 3f)
    lineTo(size.width, 0f)
    lineTo(size.width, size.height)
    lineTo(size.width / 3f, size.height)
    lineTo(0f, size.height - size.width / 3f)
}

/**
 * Tail of a received bubble, the mirror of the sent one.
 */
private fun receivedMessageShapeLambda(): Path.(Size, LayoutDirection) -> Unit = { size, _ ->
    lineTo(0f, 0f)
    lineTo(size.width, 0f)
    lineTo(size.width, size.height - size.width / 3f)
    lineTo(size.width / 3f, size.height)
    lineTo(0f, size.height - size.width / 3f)
}
