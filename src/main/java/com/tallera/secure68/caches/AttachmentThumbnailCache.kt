/*
 * Caches JPEG thumbnails per license for eight hours under 10 MB, one file per contact id string.
 */
package com.tallera.secure68.caches

import android.graphics.Bitmap

class AttachmentThumbnailCache(license: String): TimedBitmapCache(license, "attachmentThumbnail", 8 * 60, 10) {
    fun putImage(contactId: Int, bitmap: Bitmap) = writeBitmapToFile(contactId.toString(), bitmap)

    fun getImage(contactId: Int): Bitmap? = getBitmap(contactId.toString())
}
