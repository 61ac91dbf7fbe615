/*
 * Lays out the top item of a message details list. It shows a to/from row, then the message body
 * as clickable annotated text, then lines for sent time, completion and priority. It ends with a
 * "Recipients:" label and a divider. The constructor keeps the message, the recipient list and
 * callbacks, and Content forwards them to ToFromRow and the phone call launcher. Content reads the
 * clipboard, context and URI handler from composition locals and passes them to two handler
 * objects, so a tap and a long press on the same text take different paths.
 */
package com.tallera.secure67.screens.thread.content

import android.graphics.Bitmap

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.tallera.common.composables.ClickableTextWithOffset
import com.tallera.common.composables.SnackbarValues
import com.tallera.common.composables.LighterGray
import com.tallera.common.enums.Priority
import com.tallera.secure67.networking.responseClasses.MessageInfo
import com.tallera.secure67.networking.responseClasses.MsmMessage
import com.tallera.secure67.utils.launchers.rememberPhoneCallLauncher

import kotlinx.coroutines.Job

/**
 * The callbacks are kept as given and only passed on; this class calls none of them directly.
 */
private class MessageDetailsItem(
    private val message: MsmMessage,
    private val recipients: List<MessageInfo>,
    private val setContactImage: (contactId: Int, bitmap: (bitmap: Bitmap?) -> Unit) -> Job,
    private val getContactPictureVersion: (contactId: Int) -> Int,
    private val setIntentTimestamp: () -> Unit,
    private val setSnackbar: (SnackbarValues) -> Unit
) {

    @Composable
    fun LazyItemScope.Content() {
        Spacer(modifier = Modifier.height(8.dp))
        ToFromRow(
            message = message,
            list = recipients,
            setContactImage = setContactImage,
            getContactPictureVersion = getContactPictureVersion
        )
        Spacer(modifier = Modifier.height(8.dp))
        val clipboardManager = LocalClipboardManager.current
        val context = LocalContext.current
        val uriHandler = LocalUriHandler.current
        val phoneCallLauncher = rememberPhoneCallLauncher(setIntentTimestamp = setIntentTimestamp, setSnackbar = setSnackbar)
        // Cached per message, so the annotated string stays the same across recompositions until
        // the message object changes. The offsets both handlers look up refer to this same string.
        val annotatedMessage = remember(message) { message.getAnnotatedMessage() }
        // A plain tap copies a phone number found under the offset. A long press passes the offset
        // to the link handler, along with the call launcher and URI handler.
        ClickableTextWithOffset(
            text = annotatedMessage,
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.LighterGray)
                .padding(8.dp),
            style = TextStyle(color = Color.Black, fontSize = 20.sp),
            onClick = PhoneNumberCopyHandler(annotatedMessage, clipboardManager, context),
            onLongPress = MessageLinkClickHandler(annotatedMessage, phoneCallLauncher, context, uriHandler)
        )
        Column(
            modifier = Modifier.padding(8.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The timestamp is shown in its default toString form, with no formatting.
            AccentedText("Sent", message.takenStamp.toString())
            Spacer(modifier = Modifier.height(8.dp))
            // A completed value of 2 marks the message as completed
            AccentedText("Completed", if(message.completed == 2) "Yes" else "No")
            Spacer(modifier = Modifier.height(8.dp))
            // Any priority other than High is shown as Normal.
            AccentedText("Priority", if(message.priority == Priority.High) "High" else "Normal")
            Spacer(modifier = Modifier.height(8.dp))
            // The label is dimmed to 55 percent opacity; this item does not draw the recipient
            // rows.
            Text(text = "Recipients:", color = MaterialTheme.colors.onSurface.copy(alpha = 0.55f))
        }
        Divider()
    }
}
