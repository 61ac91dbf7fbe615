/*
 * Plain data implementation of MsmAttachment whose fields are all set at construction; only
 * fileSize stays mutable.
 */
package com.tallera.secure67.models

import android.graphics.Bitmap
import com.tallera.common.enums.FileTypes

data class ForwardMsmAttachment(
    override val attachmentId: Int,
    override var fileSize: Long,
    override val fileType: FileTypes,
    override val thumbnail: Bitmap?,
    override val name: String
) : MsmAttachment
