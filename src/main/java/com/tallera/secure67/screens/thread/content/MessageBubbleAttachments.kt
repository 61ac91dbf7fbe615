/*
 * Lays out a message's attachments as centered, wrapping thumbnails that either open in a file
 * viewer or toggle the message's selection. AttachmentsRow emits one AttachmentSquare per
 * attachment and hands each a callback that toggles selection of the whole message. Each square
 * keeps its own thumbnail bitmap and activity launcher, and asks the view model to load the
 * bitmap. The gesture modifier chooses between selecting and opening by checking whether any
 * messages are currently selected.
 */
package com.tallera.secure67.screens.thread.content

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
import com.tallera.secure67.composables.MsmAttachmentThumbnail
import com.tallera.secure67.networking.responseClasses.Attachment
import com.tallera.secure67.networking.responseClasses.MsmMessage
import com.tallera.secure67.screens.thread.ThreadViewModel
import com.google.accompanist.flowlayout.FlowRow
import com.google.accompanist.flowlayout.MainAxisAlignment

@Composable
fun ColumnScope.AttachmentsRow(threadViewModel: ThreadViewModel, message: MsmMessage, tint: Color) {
    FlowRow(
        modifier = Modifier.align(Alignment.CenterHorizontally),
        mainAxisAlignment = MainAxisAlignment.Center
    ) {
        for (attachment in message.attachments) {
            // Every attachment's callback selects the parent message, not the single attachment,
            // so any thumbnail selects the whole message.
            AttachmentSquare(threadViewModel, attachment, tint) { threadViewModel.toggleSelectMessage(message) }
        }
    }
}

@Composable
fun AttachmentSquare(threadViewModel: ThreadViewModel, attachment: Attachment, tint: Color, toggleSelectedMessage: () -> Unit) {
    // The result callback is empty; the launcher exists only so launchFileViewer can start the
    // viewer activity.
    val launcher = rememberLauncherForActivityResult(contract = ActivityResultContracts.StartActivityForResult()) {}
    // Starts as null and is filled only when setThumbnail's callback delivers a bitmap; the state
    // is remembered per square.
    var thumbnail: Bitmap? by remember { mutableStateOf(null) }
    MsmAttachmentThumbnail(
        modifier = attachmentClickModifier(toggleSelectedMessage, threadViewModel) { threadViewModel.launchFileViewer(attachment, launcher) },
        fileType = attachment.fileType,
        name = attachment.name,
        thumbnail = thumbnail,
        setThumbnail = { threadViewModel.setThumbnail(attachment.attachId) { thumbnail = it } },
        tint = tint
    )
}

// Long press toggles selection; a tap toggles it while messages are selected, otherwise opens the attachment.
private fun attachmentClickModifier(toggleSelectedMessage: () -> Unit, threadViewModel: ThreadViewModel, onClick: () -> Unit) = Modifier.pointerInput(Unit) {
    // Keyed on Unit, so the detector is set up once and keeps the lambdas captured at first
    // composition; selectedMessages is read at tap time.
    detectTapGestures(
        onLongPress = { toggleSelectedMessage() },
        onTap = {
            if (threadViewModel.selectedMessages.size > 0) toggleSelectedMessage()
            else onClick.invoke()
        }
    )
}
