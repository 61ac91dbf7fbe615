/*
 * Zero-argument callback bound to one view model and one attachment, which removes that attachment
 * from the view model when invoked.
 */
package com.tallera.secure67.screens.thread.content

import com.tallera.secure67.models.MsmAttachment

internal class RemoveAttachmentAction(
    private val viewModel: SendMessageViewModelParent,
    private val attachment: MsmAttachment
): () -> Unit {
    override fun invoke() {
        viewModel.removeAttachment(attachment)
    }
}
