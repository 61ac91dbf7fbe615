/*
 * Renders one AttachmentBox for each item in the view model's attachment list.
 */
package com.tallera.secure68.screens.thread.content

import androidx.compose.runtime.Composable

@Composable
fun AttachmentList(viewModel: SendMessageViewModelParent) {
    viewModel.attachmentsList.forEach {
        // Each box's lambda captures its own item, so it removes only that attachment.
        AttachmentBox(attachment = it, removeAttachment = { viewModel.removeAttachment(it) })
    }
}
