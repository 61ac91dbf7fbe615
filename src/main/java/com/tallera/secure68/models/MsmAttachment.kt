/*
 * Describes an attachment by id, size, type, optional thumbnail and name; only fileSize is
 * writable.
 */
package com.tallera.secure68.models

import android.graphics.Bitmap
import com.tallera.common.enums.FileTypes

interface MsmAttachment {
    val attachmentId: Int
    var fileSize: Long
    val fileType: FileTypes
    val thumbnail: Bitmap?
    val name: String
}
