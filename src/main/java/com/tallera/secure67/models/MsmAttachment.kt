/*
 * Common shape for attachments: id, type, name, optional thumbnail, and a size that can be changed
 * after creation.
 */
package com.tallera.secure67.models

import android.graphics.Bitmap
import com.tallera.common.enums.FileTypes

interface MsmAttachment {
    val attachmentId: Int
    val fileType: FileTypes
    var fileSize: Long
    val thumbnail: Bitmap?
    val name: String
}
