/*
 * Shared attachment fields; fileSizeKb is the only one writable through this interface.
 */
package com.tallera.secure70.models

import android.graphics.Bitmap
import com.tallera.common.enums.FileTypes

interface MsmAttachment {
    val attachmentId: Int
    val thumbnail: Bitmap?
    val fileType: FileTypes
    val name: String
    var fileSizeKb: Long
}
