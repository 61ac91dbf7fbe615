/*
 * Draws the top of a message-details list item: the sender and recipient row, the message text
 * with tappable annotations, then the sent time, completion, priority and a recipients heading,
 * closed by a divider. The class stores the message and its callbacks once, and invoke is the
 * composable that reads them on each composition. The image callbacks go unchanged to ToFromRow.
 * The intent timestamp, snackbar and login state are used only to build the phone-call launcher
 * for long presses. A tap on a phone annotation copies the number, and a long press hands the
 * offset to messageLinksOnClick.
 */
package com.tallera.secure68.screens.thread.content

import android.graphics.Bitmap
import android.os.Build
import android.widget.Toast

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.foundation.layout.Spacer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.tallera.common.composables.ClickableTextWithOffset
import com.tallera.common.composables.SnackbarValues
import com.tallera.common.composables.LighterGray
import com.tallera.common.enums.Priority
import com.tallera.secure68.networking.responseClasses.LoginResult
import com.tallera.secure68.networking.responseClasses.MessageInfo
import com.tallera.secure68.networking.responseClasses.ThreadMessage
import com.tallera.secure68.utils.messageLinksOnClick
import com.tallera.secure68.utils.launchers.rememberPhoneCallLauncher

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow

internal class MessageDetailsItemContent(
    private val message: ThreadMessage,
    private val recipients: List<MessageInfo>,
    private val setContactImage: (Int, (Bitmap?) -> Unit) -> Job,
    private val getContactPictureVersion: ((Int) -> Int),
    private val setIntentTimestamp: () -> Unit,
    private val setSnackbar: (SnackbarValues) -> Unit,
    private val loginResult: MutableStateFlow<LoginResult>
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        Spacer(modifier = Modifier.height(8.dp))
        // ToFromRow gets both the contact-image callback and the picture-version lookup, so this
        // class never loads or caches images itself.
        ToFromRow(
            message,
            recipients,
            setContactImage,
            getContactPictureVersion
        )
        Spacer(modifier = Modifier.height(8.dp))

        val context = LocalContext.current
        val clipboardManager = LocalClipboardManager.current
        val uriHandler = LocalUriHandler.current

        // Only the long-press handler below uses this launcher. The setIntentTimestamp,
        // setSnackbar and loginResult fields exist only to build it.
        val phoneCallLauncher = rememberPhoneCallLauncher(
            setIntentTimestamp = setIntentTimestamp,
            setSnackbar = setSnackbar,
            loginResult = loginResult
        )

        // remember is keyed on message, so the text is taken again whenever a different message
        // is shown at this position.
        val annotatedText = remember(message) {
            message.annotatedMessage
        }

        // A tap and a long press act on the same character offset in different ways. A tap reads
        // the annotations covering that offset, takes only the first, and acts only when its tag
        // is "phone". Taps on other tags or on plain text do nothing. A long press passes the
        // offset on unchanged.
        ClickableTextWithOffset(
            text = annotatedText,
            style = TextStyle(color = Color.Black, fontSize = 20.sp),
            modifier = Modifier
                .fillMaxWidth()
                .background(color = Color.LighterGray)
                .padding(8.dp),
            onClick = { offset ->
                val annotation = annotatedText.getStringAnnotations(offset, offset)
                annotation.firstOrNull()
                    ?.let { range ->
                        when (range.tag) {
                            "phone" -> {
                                // The annotation's item is copied as plain text, without the
                                // styling of the surrounding message.
                                clipboardManager.setText(AnnotatedString(range.item))
                                // The toast appears only up to API 32. From Android 13 the system
                                // shows its own confirmation when the clipboard changes.
                                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
                                    Toast.makeText(
                                        context,
                                        "Phone number copied to clipboard.",
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }
                            }
                        }
                    }
            },
            onLongPress = { offset ->
                annotatedText.messageLinksOnClick(
                    offset = offset,
                    phoneCallLauncher = phoneCallLauncher,
                    context = context,
                    uriHandler = uriHandler
                )
            }
        )
        Column(modifier = Modifier.padding(8.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start) {
            // The timestamp is shown as its toString() output, with no formatting applied here.
            AccentedText(title = "Sent", value = message.takenStamp.toString())
            Spacer(modifier = Modifier.height(8.dp))
            // Only a completed value of exactly 2 reads "Yes". Any other number, 1 included, reads
            // "No".
            AccentedText(title = "Completed", value = if (message.completed == 2) "Yes" else "No")
            Spacer(modifier = Modifier.height(8.dp))
            // Every priority other than Priority.High reads "Normal".
            AccentedText(title = "Priority", value = if (message.priority == Priority.High) "High" else "Normal")
            Spacer(modifier = Modifier.height(8.dp))
            // The heading uses the theme's onSurface colour at 55% opacity.
            Text(
                "Recipients:",
                color = MaterialTheme.colors.onSurface.copy(alpha = 0.55f)
            )
        }
        Divider()
    }
}
