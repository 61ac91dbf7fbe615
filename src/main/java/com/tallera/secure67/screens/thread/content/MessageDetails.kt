/*
 * Shows a sheet of per-recipient delivery details for one message. MessageDetailsBottomSheet asks
 * for the details once through a callback and renders nothing until the result lands in state.
 * MessageDetailsLayout then drops the sender entries and stacks a title, a ToFromRow summarising
 * sender and recipients, and one expandable InfoRow per recipient. The image-loading and
 * picture-version lambdas are passed down unchanged to every ContactPhotoOrLetter. Status lines
 * are built by AccentedTextStamp, which dims the label and shows either the value or a dimmed
 * placeholder.
 */
package com.tallera.secure67.screens.thread.content

import android.graphics.Bitmap
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material.icons.filled.ReplyAll
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import com.tallera.common.composables.SnackbarValues
import com.tallera.secure67.composables.ContactPhotoOrLetter
import com.tallera.secure67.networking.responseClasses.GetMessageInfoResult
import com.tallera.secure67.networking.responseClasses.MessageInfo
import com.tallera.secure67.networking.responseClasses.MsmMessage
import kotlinx.coroutines.Job

/**
 * Alpha applied to onSurface for the dimmed label part and for the "--" placeholder, so both share
 * one faded shade.
 */
private const val accentTextAlpha = 0.55f

@Composable
fun MessageDetailsBottomSheet(
    message: MsmMessage,
    getMessageInfo: (messageId: Int, callback: (GetMessageInfoResult) -> Unit) -> Unit,
    setContactImage: (contactId: Int, callback: (Bitmap?) -> Unit) -> Job,
    getContactPictureVersion: (contact: Int) -> Int,
    setIntentTimestamp: () -> Unit,
    setSnackbar: (SnackbarValues) -> Unit,
) {
    // Plain remember rather than rememberSaveable, so the result is dropped and fetched again if
    // the composable is recreated; while it is null the sheet draws nothing.
    var messageInfo by remember { mutableStateOf<GetMessageInfoResult?>(null) }
    // Keyed on Unit, so the request starts once when the sheet enters composition and is not
    // repeated on recomposition, even if a different message is passed in later.
    LaunchedEffect(Unit) {
        getMessageInfo(message.messageId) { result ->
            messageInfo = result
        }
    }

    messageInfo?.let { result ->
        MessageDetailsLayout(
            message,
            result,
            setContactImage,
            getContactPictureVersion,
            setIntentTimestamp,
            setSnackbar
        )
    }
}

@Composable
private fun MessageDetailsLayout(
    message: MsmMessage,
    messageInfo: GetMessageInfoResult,
    setContactImage: (contactId: Int, callback: (Bitmap?) -> Unit) -> Job,
    getContactPictureVersion: (contact: Int) -> Int,
    setIntentTimestamp: () -> Unit,
    setSnackbar: (SnackbarValues) -> Unit
) {
    // Keeps only entries whose sender flag is false, so the list holds recipients only; the sender
    // is shown from the message itself in ToFromRow.
    val list = messageInfo.data.value.filterNot(MessageInfo::sender)
    Text(
        text = "Message Details",
        modifier = Modifier.fillMaxWidth(),
        textAlign = TextAlign.Center,
        style = MaterialTheme.typography.h4
    )
    Spacer(modifier = Modifier.height(8.dp))
    Divider()
    LazyColumn {
        item {
            ToFromRow(
                message,
                list,
                setContactImage,
                getContactPictureVersion
            )
        }
        // LazyColumn keys must be unique, so each recipient's contactId must appear only once in
        // the list.
        items(list, key = { it.contactId }) { messageInfo ->
            InfoRow(messageInfo, setContactImage, getContactPictureVersion)
        }
    }
}

/**
 * The top row that displays who the message was sent from and who it was sent to
 */
@Composable
internal fun ToFromRow(
    message: MsmMessage,
    list: List<MessageInfo>,
    setContactImage: (contactId: Int, callback: (Bitmap?) -> Unit) -> Job,
    getContactPictureVersion: (contact: Int) -> Int,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        Column(
            modifier = Modifier
                .padding(horizontal = 8.dp)
                .weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Indexing the first character requires takenName to be non-empty; the letter is what
            // ContactPhotoOrLetter receives as firstLetter.
            ContactPhotoOrLetter(
                firstLetter = message.takenName[0],
                size = 80.dp,
                setImage = {
                    setContactImage(message.takenContactId, it)
                },
                contactId = message.takenContactId,
                pictureVersion = getContactPictureVersion(message.takenContactId)
            )
            Text(message.takenName)
        }
        // The icon sits between two equally weighted columns, so sender and recipients each take
        // half of the remaining width.
        Icon(
            imageVector = Icons.Default.ReplyAll,
            contentDescription = "Sent to",
            // Mirror the icon so it points toward the recipients
            modifier = Modifier.graphicsLayer { rotationY = 180f }
        )
        Column(
            modifier = Modifier
                .padding(horizontal = 8.dp)
                .weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // A single recipient gets the same large avatar as the sender; with any other count
            // the names are joined as text. For five recipients A to E the text is
            // "A,\nB,\nC,\n+2". For two it is "A,\nB". An empty list gives an empty string.
            if (list.size == 1) {
                val info = list[0]
                // Same non-empty requirement as the sender name: indexing the first character of
                // an empty name fails.
                val contactLetter = info.name[0]
                ContactPhotoOrLetter(
                    firstLetter = contactLetter,
                    size = 80.dp,
                    setImage = {
                        setContactImage(info.contactId, it)
                    },
                    contactId = info.contactId,
                    pictureVersion = getContactPictureVersion(info.contactId)
                )
                Text(info.name)
            }
            else Text(
                text = list.joinToString(",\n", limit = 3, truncated = "+" + (list.size - 3)) { m ->
                    "${m.name}"
                },
                textAlign = TextAlign.End
            )
        }
    }
}

@Composable
internal fun InfoRow(
    info: MessageInfo,
    setContactImage: (contactId: Int, callback: (Bitmap?) -> Unit) -> Job,
    getContactPictureVersion: (contact: Int) -> Int,
) {
    // rememberSaveable keeps each row's expanded flag across configuration changes and when the
    // item scrolls out of the lazy list and back.
    var show by rememberSaveable { mutableStateOf(false) }

    // The whole column is clickable, so tapping either the summary row or the expanded details
    // toggles the row.
    Column(
        modifier = Modifier.clickable {
            show = !show
        },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.padding(8.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            Icon(
                if (show) Icons.Default.ExpandLess else Icons.Default.ExpandMore,
                contentDescription = null
            )
            Spacer(modifier = Modifier.width(8.dp))
            ContactPhotoOrLetter(
                firstLetter = info.name[0],
                size = 50.dp,
                setImage = {
                    setContactImage(info.contactId, it)
                },
                contactId = info.contactId,
                pictureVersion = getContactPictureVersion(info.contactId)
            )
            Text(
                text = info.name,
                modifier = Modifier
                    .padding(horizontal = 8.dp)
                    .weight(1f)
            )
            // Goes through AccentedText, which always marks the value valid, so "No" is shown at
            // full strength rather than as "--".
            AccentedText(title = "Read", value = if (info.read) "Yes" else "No")
        }
        AnimatedVisibility(visible = show) {
            Column(modifier = Modifier.padding(start = 60.dp, bottom = 8.dp)) {
                // Each stamp is shown with toString only when its matching flag is true; otherwise
                // the line reads the label followed by "--".
                AccentedTextStamp("Delivered", info.deliveredStamp.toString(), info.delivered)
                // When called from MessageDetailsLayout the sender entries are already filtered
                // out, so the Read line always appears there; the check only matters for other
                // callers.
                if (!info.sender)
                    AccentedTextStamp("Read", info.readStamp.toString(), info.read)
                AccentedTextStamp("Completed", info.completedStamp.toString(), info.completed)
                AccentedTextStamp("Deleted", info.deletedStamp.toString(), info.deleted)
            }
        }
    }
}

@Composable
internal fun AccentedText(title: String, value: String) {
    // Always passes valid as true, so the given value is always displayed in full colour.
    AccentedTextStamp(title, value, true)
}

@Composable
private fun AccentedTextStamp(title: String, value: String, valid: Boolean) {
    // Builds one annotated string with two spans. For example, title "Delivered" with valid false
    // gives a dimmed "Delivered: " followed by a dimmed "--". With valid true it gives the dimmed
    // label followed by the value in full onSurface colour.
    val text = buildAnnotatedString {
        withStyle(SpanStyle(color = MaterialTheme.colors.onSurface.copy(alpha = accentTextAlpha))) {
            append("$title: ")
        }
        if (valid) {
            withStyle(SpanStyle(color = MaterialTheme.colors.onSurface)) {
                append(value)
            }
        } else {
            // The value argument is ignored in this branch, so an invalid stamp never shows its
            // timestamp text.
            withStyle(SpanStyle(color = MaterialTheme.colors.onSurface.copy(alpha = accentTextAlpha))) {
                append("--")
            }
        }
    }
    Text(text)
}
