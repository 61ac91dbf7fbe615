/*
 * Renders a message's attachments as a centered, wrapping row of thumbnail tiles. Each tile either
 * opens its file through the view model or changes message selection. AttachmentsRow builds one
 * AttachmentSquare per attachment. AttachmentSquare keeps that tile's bitmap in Compose state and
 * fills it when the thumbnail asks. attachmentClickModifier decides what a tap or long press does.
 */
package com.tallera.secure70.screens.thread.content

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
import com.tallera.secure70.composables.MsmAttachmentThumbnail
import com.tallera.secure70.networking.resultClasses.Attachment
import com.tallera.secure70.networking.resultClasses.ThreadMessage
import com.tallera.secure70.screens.thread.ThreadViewModel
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
                threadViewModel,
                attachment,
                tint,
                message.messageId
            ) {
                // Selection works on the whole message, so every tile of a message toggles the
                // same entry.
                threadViewModel.toggleSelectMessage(message)
            }
        }
    }
}

@Composable
fun AttachmentSquare(
    threadViewModel: ThreadViewModel,
    attachment: Attachment,
    tint: Color,
    messageId: Int,
    toggleSelectedMessage: () -> Unit
) {
    // The result callback is empty; the launcher is created here only so it can be passed to
    // launchFileViewer.
    val intentLauncher = rememberLauncherForActivityResult(
        contract =
        ActivityResultContracts.StartActivityForResult()
    ) {}
    val bmp: Bitmap? = null
    // The bitmap starts as null and is kept across recompositions. Once setThumbnail's callback
    // assigns a bitmap, the tile recomposes with the image.
    var thumbnail: Bitmap? by remember { mutableStateOf(bmp) }
    MsmAttachmentThumbnail(
        attachmentClickModifier(toggleSelectedMessage, threadViewModel) {
            threadViewModel.launchFileViewer(attachment, messageId, intentLauncher)
        },
        fileType = attachment.fileType,
        name = attachment.name,
        thumbnail = thumbnail,
        setThumbnail = {
            threadViewModel.setThumbnail(attachment.attachId, messageId) { thumbnail = it }
        },
        tint = tint
    )
}

private fun attachmentClickModifier(
    toggleSelectedMessage: () -> Unit,
    threadViewModel: ThreadViewModel,
    onClick: () -> Unit
): Modifier {
    // With the Unit key, the detector is not restarted on recomposition, so the callbacks captured
    // at first composition stay in use.
    return Modifier.pointerInput(Unit) {
        // A long press toggles selection whether or not other messages are already selected.
        detectTapGestures(
            onLongPress = {
                toggleSelectedMessage()
            },
            onTap = {
                // While any message is selected, a tap changes the selection instead of opening the file
                if (threadViewModel.selectedMessages.isNotEmpty()) {
                    toggleSelectedMessage()
                } else {
                    // With nothing selected, a tap opens the attachment.
                    onClick()
                }
            }
        )
    }
}
