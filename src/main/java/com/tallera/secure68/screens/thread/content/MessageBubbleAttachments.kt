/*
 * Shows a message's attachments as a centered, wrapping row of thumbnails that open their file on
 * tap or toggle the message's selection on long press. AttachmentsRow hands each attachment to
 * AttachmentSquare with a callback that toggles the parent message, so pressing any attachment
 * selects or deselects the whole message. AttachmentSquare keeps its thumbnail bitmap in
 * remembered state that the view model fills through a callback. It routes gestures through
 * attachmentClickModifier, which checks the view model's selection at the moment of each tap.
 */
package com.tallera.secure68.screens.thread.content

import android.graphics.Bitmap
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import com.tallera.secure68.composables.MsmAttachmentThumbnail
import com.tallera.secure68.networking.responseClasses.Attachment
import com.tallera.secure68.networking.responseClasses.ThreadMessage
import com.tallera.secure68.screens.thread.ThreadViewModel
import com.google.accompanist.flowlayout.FlowRow
import com.google.accompanist.flowlayout.MainAxisAlignment

@Composable
fun ColumnScope.AttachmentsRow(
    threadViewModel: ThreadViewModel,
    message: ThreadMessage,
    tint: Color
) {
    FlowRow(
        modifier = Modifier.align(Alignment.CenterHorizontally),
        mainAxisAlignment = MainAxisAlignment.Center
    ) {
        message.attachments.forEach { attachment ->
            AttachmentSquare(
                threadViewModel = threadViewModel,
                attachment = attachment,
                tint = tint,
                toggleSelectedMessage = { threadViewModel.toggleSelectMessage(message) }
            )
        }
    }
}

@Composable
fun AttachmentSquare(
    threadViewModel: ThreadViewModel,
    attachment: Attachment,
    tint: Color,
    toggleSelectedMessage:() -> Unit
) {
    // The result callback is empty; the launcher exists only so launchFileViewer can start the
    // viewer activity, and whatever it returns is ignored.
    val intentLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {}
    // Starts as null; the setThumbnail lambda passes attachId to the view model, whose callback
    // writes the bitmap here, and that write recomposes the thumbnail.
    var thumbnail by remember {
        mutableStateOf<Bitmap?>(null)
    }
    MsmAttachmentThumbnail(
        modifier = attachmentClickModifier(
            toggleSelectedMessage = toggleSelectedMessage,
            threadViewModel = threadViewModel,
            onClick = { threadViewModel.launchFileViewer(attachment, intentLauncher) }
        ),
        fileType = attachment.fileType,
        name = attachment.name,
        thumbnail = thumbnail,
        setThumbnail = { threadViewModel.setThumbnail(attachment.attachId) { thumbnail = it } },
        tint = tint
    )
}

private fun attachmentClickModifier(
    toggleSelectedMessage: () -> Unit,
    threadViewModel: ThreadViewModel,
    onClick: () -> Unit
) = Modifier.pointerInput(Unit) {
    // A long press always toggles selection, whatever the current selection state.
    detectTapGestures(
        onLongPress = { toggleSelectedMessage() },
        onTap = {
            // While a selection is active, taps toggle selection instead of opening the file
            if (threadViewModel.selectedMessages.size > 0) {
                // For example, with one message already selected (size 1), tapping another
                // attachment adds its message rather than opening the file.
                toggleSelectedMessage()
            } else onClick()
        }
    )
}
