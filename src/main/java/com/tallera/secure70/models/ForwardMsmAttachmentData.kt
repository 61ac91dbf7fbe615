/*
 * Carries a forwarded attachment's fields, without a thumbnail, for the message it belongs to.
 */
package com.tallera.secure70.models

import com.tallera.common.enums.FileTypes
import com.tallera.secure70.networking.resultClasses.Attachment

data class ForwardMsmAttachmentData(
    val attachmentId: Int,
    var fileSize: Long,
    val fileType: FileTypes,
    val name: String,
    val messageId: Int
) {
    /**
     * Copies the Attachment fields, converting fileSize to Long; messageId comes from the caller.
     */
    constructor(attachment: Attachment, messageId: Int) : this(
        attachmentId = attachment.attachId,
        fileSize = attachment.fileSize.toLong(),
        fileType = attachment.fileType,
        name = attachment.name,
        messageId = messageId
    )
}
