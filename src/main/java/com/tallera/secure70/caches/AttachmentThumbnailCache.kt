/*
 * Stores attachment thumbnails as JPEG files under the license. Each file is keyed by attachment
 * and message id, and the settings are 60 * 8 = 480 minutes and 10.
 */
package com.tallera.secure70.caches

import android.graphics.Bitmap

class AttachmentThumbnailCache(
    license: String
) : TimedBitmapCache(license, "attachmentThumbnail", 60 * 8, 10) {

    /**
     * For example, messageId 12 and attachmentId 3 give "3_12".
     */
    private fun getFilename(
        messageId: Int,
        attachmentId: Int
    ) = "${attachmentId}_$messageId"

    fun putImage(
        messageId: Int,
        attachmentId: Int,
        bitmap: Bitmap
    ) {
        writeBitmapToFile(getFilename(messageId, attachmentId), bitmap)
    }

    fun getImage(
        messageId: Int,
        attachmentId: Int
    ): Bitmap? {
        return getBitmap(getFilename(messageId, attachmentId))
    }
}
