/*
 * Caches attachment thumbnails as JPEG files per license for eight hours within 10 MB, keyed by
 * the contact id as text.
 */
package com.tallera.secure67.caches

import android.graphics.Bitmap

class AttachmentThumbnailCache(license: String) : TimedBitmapCache(license, "attachmentThumbnail", 60 * 8, 10) {
    fun putImage(contactId: Int, bitmap: Bitmap) {
        writeBitmapToFile(contactId.toString(), bitmap)
    }

    fun getImage(contactId: Int): Bitmap? {
        return getBitmap(contactId.toString())
    }
}
