/*
 * A plain data holder for a forwarded attachment; fileSize stays var as the interface requires.
 */
package com.tallera.secure68.models

import android.graphics.Bitmap
import com.tallera.common.enums.FileTypes

data class ForwardMsmAttachment(
    override val attachmentId: Int,
    override var fileSize: Long,
    override val fileType: FileTypes,
    override val thumbnail: Bitmap?,
    override val name: String
) : MsmAttachment
