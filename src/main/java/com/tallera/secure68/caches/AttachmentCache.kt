/*
 * Keeps attachment files per license for 60 minutes under 50 MB, keyed by attachment id plus file
 * name.
 */
package com.tallera.secure68.caches

import java.io.File

class AttachmentCache(license: String): TimedCache(license, "attachments", 60, 50) {
    private fun getFilename(fileName: String, attachmentId: Int): String {
        return "${attachmentId}_$fileName"
    }

    fun getAttachmentFile(fileName: String, attachmentId: Int): File? {
        return getFile(getFilename(fileName, attachmentId))
    }

    /**
     * Returns the path only; nothing is created on disk here.
     */
    fun getNewFile(fileName: String, attachmentId: Int): File {
        return createNewFile(getFilename(fileName, attachmentId))
    }
}
