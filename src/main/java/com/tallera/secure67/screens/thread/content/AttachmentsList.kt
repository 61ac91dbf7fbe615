/*
 * Renders one AttachmentBox for each entry in the view model's attachmentsList, and gives each box
 * a callback that removes that same attachment.
 */
package com.tallera.secure67.screens.thread.content

import androidx.compose.runtime.Composable

@Composable
private fun AttachmentsList(
    viewModel: SendMessageViewModelParent
) {
    viewModel.attachmentsList.forEach { attachment ->
        AttachmentBox(
            attachment,
            RemoveAttachmentAction(viewModel, attachment),
        )
    }
}
