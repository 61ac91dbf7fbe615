/*
 * Describes a new attachment read from a Uri, with a timeout derived from its size.
 */
package com.tallera.secure70.models

import android.graphics.Bitmap
import android.net.Uri
import com.tallera.common.enums.FileTypes
import com.tallera.secure70.utils.timeoutFromKb

data class NewMsmAttachment(
    override var attachmentId: Int,
    override var fileSizeKb: Long,
    override val fileType: FileTypes,
    override val thumbnail: Bitmap?,
    override val name: String,
    var uri: Uri
) : MsmAttachment {
    // Timeout computed from the file size
    val timeout = timeoutFromKb(fileSizeKb)
}
