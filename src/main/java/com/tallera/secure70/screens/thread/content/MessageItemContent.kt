/*
 * Lays out the header of one thread message: the to/from row, then the message text with its
 * links, then a column of sent time, completion, priority and a "Recipients:" label, ending with a
 * divider. The set of link types that may be copied is read from the controller's login-result
 * flow through collectAsState, so a new configuration recomposes the text. Link taps go to
 * LinkClickHandler, and long presses go to InvokeCallback, which just runs the callback
 * CopyLinkText hands it.
 */
package com.tallera.secure70.screens.thread.content

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.tallera.common.composables.LighterGray
import com.tallera.common.enums.Priority
import com.tallera.secure70.composables.CopyLinkText
import com.tallera.secure70.controllers.MessageDetailsController
import com.tallera.secure70.networking.resultClasses.MessageInfo
import com.tallera.secure70.networking.resultClasses.ThreadMessage
import com.tallera.secure70.utils.launchers.PhoneCallLauncher

private class MessageItemContent(
    private val message: ThreadMessage,
    private val recipients: List<MessageInfo>,
    private val controller: MessageDetailsController,
    private val phoneCallLauncher: PhoneCallLauncher,
) {
    @Composable
    fun LazyItemScope.Content() {
        // Fixed 8dp spacers separate the header row, the text and the detail column.
        Spacer(Modifier.height(8.dp))

        ToFromRow(message, recipients, controller)

        Spacer(Modifier.height(8.dp))

        // remember is keyed on message, so the annotated text is read again when the message
        // changes and kept across other recompositions.
        val annotatedMessage = remember(message) { message.annotatedMessage }

        // These locals must be read here, in composable scope, because LinkClickHandler.invoke is
        // not a composable and cannot read them itself.
        val context = LocalContext.current
        val uriHandler = LocalUriHandler.current
        // A new LinkClickHandler is built on each recomposition, holding the context and URI
        // handler current at that time.
        CopyLinkText(
            text = annotatedMessage,
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.LighterGray)
                .padding(8.dp),
            style = TextStyle(color = Color.Black, fontSize = 20.sp),
            allowedLinkTypesToCopy = controller.loginResult.collectAsState().value.configuration.allowedLinksTypesToCopy,
            phoneCallLauncher = phoneCallLauncher,
            onLongPress = InvokeCallback,
            onClick = LinkClickHandler(
                phoneCallLauncher,
                context,
                uriHandler
            )
        )

        Column(
            modifier = Modifier.padding(8.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // takenStamp is shown through toString, so its format is whatever that type's string
            // form gives.
            AccentedText("Sent", message.takenStamp.toString())
            Spacer(modifier = Modifier.height(8.dp))
            // Completion is reduced to a plain Yes or No.
            AccentedText("Completed", if (message.completed) "Yes" else "No")
            Spacer(modifier = Modifier.height(8.dp))
            // Any priority other than Priority.High, whatever its value, is shown as Normal.
            AccentedText("Priority", if (message.priority == Priority.High) "High" else "Normal")
            Spacer(modifier = Modifier.height(8.dp))
            Text(
                text = "Recipients:",
                color = MaterialTheme.colors.onSurface.copy(alpha = 0.55f)
            )
        }
        Divider()
    }
}
