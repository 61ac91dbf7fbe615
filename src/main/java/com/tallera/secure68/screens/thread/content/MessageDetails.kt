/*
 * Shows a sheet of delivery details for one thread message. MessageDetailsBottomSheet requests the
 * message info once through the getMessageInfo callback and stores the result in state. Until that
 * result arrives, nothing is drawn. MessageDetailsLayout then shows a title, a summary item and
 * one expandable InfoRow per non-sender entry. Contact photos are handled by passing
 * setContactImage and getContactPictureVersion down unchanged to every ContactPhotoOrLetter.
 * AccentedTextStamp draws "title: value" lines with a dimmed label, or "--" when the value is
 * flagged invalid.
 */
package com.tallera.secure68.screens.thread.content

import android.graphics.Bitmap
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.clickable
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
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import com.tallera.common.composables.SnackbarValues
import com.tallera.secure68.composables.ContactPhotoOrLetter
import com.tallera.secure68.networking.responseClasses.GetMessageInfoResult
import com.tallera.secure68.networking.responseClasses.LoginResult
import com.tallera.secure68.networking.responseClasses.MessageInfo
import com.tallera.secure68.networking.responseClasses.ThreadMessage
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Alpha applied to the onSurface colour for labels and "--" placeholders, so they read fainter
 * than real values.
 */
private const val accentTextAlpha = 0.55f

@Composable
fun MessageDetailsBottomSheet(
    message: ThreadMessage,
    getMessageInfo: (Int, (GetMessageInfoResult) -> Unit) -> Unit,
    setContactImage: (Int, (Bitmap?) -> Unit) -> Job,
    getContactPictureVersion: (Int) -> Int,
    setIntentTimestamp: () -> Unit,
    setSnackbar: (SnackbarValues) -> Unit,
    loginResult: MutableStateFlow<LoginResult>
) {
    // Held with remember rather than rememberSaveable, so the result is lost when the sheet leaves
    // composition and is fetched again on return. Null means the reply hasn't come back yet.
    var messageInfo by remember { mutableStateOf<GetMessageInfoResult?>(null) }

    // Keyed on Unit, so the request runs once per entry into composition. Writing messageInfo in
    // the callback triggers the recomposition that draws the layout.
    LaunchedEffect(Unit) {
        getMessageInfo(message.messageId) { messageInfo = it }
    }

    // The sheet stays empty while the info is null.
    messageInfo?.let { result ->
        MessageDetailsLayout(
            message = message,
            messageInfo = result,
            setContactImage = setContactImage,
            getContactPictureVersion = getContactPictureVersion,
            setIntentTimestamp = setIntentTimestamp,
            setSnackbar = setSnackbar,
            loginResult = loginResult,
        )
    }
}

@Composable
private fun MessageDetailsLayout(
    message: ThreadMessage,
    messageInfo: GetMessageInfoResult,
    setContactImage: (Int, (Bitmap?) -> Unit) -> Job,
    getContactPictureVersion: (Int) -> Int,
    setIntentTimestamp: () -> Unit,
    setSnackbar: (SnackbarValues) -> Unit,
    loginResult: MutableStateFlow<LoginResult>
) {
    // Everyone except the sender
    val recipients = messageInfo.data.value.filter { !it.sender }

    Text(
        "Message Details",
        modifier = Modifier.fillMaxWidth(),
        textAlign = TextAlign.Center,
        style = MaterialTheme.typography.h4
    )
    Spacer(Modifier.height(8.dp))
    Divider()
    LazyColumn {
        item {
            // MessageDetailsItemContent's return value is invoked with this item's scope as its
            // argument, so the summary is drawn inside the first lazy item.
            MessageDetailsItemContent(
                message = message,
                recipients = recipients,
                setContactImage = setContactImage,
                getContactPictureVersion = getContactPictureVersion,
                setIntentTimestamp = setIntentTimestamp,
                setSnackbar = setSnackbar,
                loginResult = loginResult
            )(this)
            Spacer(Modifier.height(8.dp))
        }
        // LazyColumn requires unique keys, so each contactId may appear only once among the
        // recipients. Keying by contact also keeps each row's saved expand state attached to the
        // same contact.
        items(recipients, key = { it.contactId }) {
            InfoRow(
                info = it,
                setContactImage = setContactImage,
                getContactPictureVersion = getContactPictureVersion
            )
        }
    }
}

/**
 * Sender sits on the left and recipients on the right, split by an arrow. Both columns use weight
 * 1f, so they share the row width equally.
 */
@Composable
internal fun ToFromRow(
    message: ThreadMessage,
    recipients: List<MessageInfo>,
    setContactImage: (Int, (Bitmap?) -> Unit) -> Job,
    getContactPictureVersion: (Int) -> Int
) {
    Row(
        Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(
            modifier = Modifier
                .padding(horizontal = 8.dp)
                .weight(1f),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            ContactPhotoOrLetter(
                firstLetter = message.takenName[0],
                size = 80.dp,
                setImage = { setContactImage(message.takenContactId, it) },
                contactId = message.takenContactId,
                pictureVersion = getContactPictureVersion(message.takenContactId)
            )
            Text(message.takenName)
        }
        Icon(
            Icons.Default.ReplyAll,
            contentDescription = "Sent to",
            // Mirrored so the arrow points from sender to recipients
            modifier = Modifier.graphicsLayer { scaleX = -1f }
        )
        Column(
            modifier = Modifier
                .padding(horizontal = 8.dp)
                .weight(1f),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // With exactly one recipient, a photo and name are shown. Otherwise names are joined,
            // at most three, one per line. Five recipients A to E give "A,\nB,\nC,\n+2", and two
            // give "A,\nB". An empty list gives empty text.
            if (recipients.size == 1) {
                val recipient = recipients[0]
                ContactPhotoOrLetter(
                    firstLetter = recipient.name[0],
                    size = 80.dp,
                    setImage = { setContactImage(recipient.contactId, it) },
                    contactId = recipient.contactId,
                    pictureVersion = getContactPictureVersion(recipient.contactId)
                )
                Text(recipient.name)
            } else
                Text(
                    text = recipients.joinToString(
                        ",\n",
                        limit = 3,
                        truncated = "+${recipients.size - 3}",
                        transform = { it.name }
                    ),
                    textAlign = TextAlign.End
                )
        }
    }
}

@Composable
private fun InfoRow(
    info: MessageInfo,
    setContactImage: (Int, (Bitmap?) -> Unit) -> Job,
    getContactPictureVersion: (Int) -> Int
) {
    // Survives configuration changes, so an expanded row stays open after rotation.
    var show by rememberSaveable { mutableStateOf(false) }
    // The whole row, including the expanded details, toggles on click.
    Column(Modifier.clickable { show = !show }) {
        Row(Modifier.padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            // The arrow reflects the current expand state.
            Icon((if (show) Icons.Default.ExpandLess else Icons.Default.ExpandMore), null)
            Spacer(Modifier.width(8.dp))
            ContactPhotoOrLetter(
                firstLetter = info.name[0],
                size = 50.dp,
                setImage = { setContactImage(info.contactId, it) },
                contactId = info.contactId,
                pictureVersion = getContactPictureVersion(info.contactId)
            )
            Text(info.name, modifier = Modifier
                .padding(horizontal = 8.dp)
                .weight(1f))
            // The collapsed summary shows only the read flag as Yes or No. The timestamps appear
            // when the row is expanded.
            AccentedText("Read", if (info.read) "Yes" else "No")
        }
        AnimatedVisibility(show) {
            Column(Modifier.padding(start = 60.dp, bottom = 8.dp)) {
                // Each stamp is printed with toString only when its matching flag is true.
                // Otherwise "--" is shown in place of the value.
                AccentedTextStamp("Delivered", info.deliveredStamp.toString(), info.delivered)
                // The Read line is left out for sender entries.
                if (!info.sender)
                    AccentedTextStamp("Read", info.readStamp.toString(), info.read)
                AccentedTextStamp("Completed", info.completedStamp.toString(), info.completed)
                AccentedTextStamp("Deleted", info.deletedStamp.toString(), info.deleted)
            }
        }
    }
}

/**
 * Always valid, so the value is always shown in full colour.
 */
@Composable
internal fun AccentedText(title: String, value: String) = AccentedTextStamp(title, value, true)

@Composable
private fun AccentedTextStamp(title: String, value: String, valid: Boolean) {
    // The label and placeholder both derive from this one colour, so they follow the current
    // theme.
    val color = MaterialTheme.colors.onSurface
    val text = buildAnnotatedString {
        withStyle(SpanStyle(color.copy(accentTextAlpha))) { append("$title: ") }
        // Valid values use the full colour. Invalid ones show dimmed "--", whatever value was
        // passed.
        if (valid) withStyle(SpanStyle(color)) { append(value) }
        else withStyle(SpanStyle(color.copy(accentTextAlpha))) { append("--") }
    }
    Text(text)
}
