/*
 * Describes an attachment forwarded from an existing message, adding that message's id to the
 * MsmAttachment fields.
 */
package com.tallera.secure70.models

import android.graphics.Bitmap
import com.tallera.common.enums.FileTypes

data class ForwardMsmAttachment(
    override var attachmentId: Int,
    override var fileSizeKb: Long,
    override val fileType: FileTypes,
    override val thumbnail: Bitmap?,
    override val name: String,
    val messageId: Int
) : MsmAttachment
