/*
 * Renders one AttachmentBox per entry in the controller's attachment list. Each box's remove
 * action captures its own attachment, so a tap removes exactly that entry through the controller.
 */
package com.tallera.secure70.screens.thread.content

import androidx.compose.runtime.Composable

import com.tallera.secure70.controllers.ComposeMessageController

class AttachmentsListContent(
    private val controller: ComposeMessageController,
    ) {
    @Composable
    fun Content(){
        controller.attachmentsList.forEach { attachment ->
            AttachmentBox(
                attachment = attachment,
                removeAttachment = {
                    controller.removeAttachment(attachment)
                }
            )
        }
    }
}
