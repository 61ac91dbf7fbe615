/*
 * Keeps attachment files per license for 60 minutes within 50 MB, keyed by attachment id and file
 * name.
 */
package com.tallera.secure67.caches

import java.io.File

class AttachmentCache(license: String) : TimedCache(license, "attachments", 60, 50) {
    /**
     * Directory parts are dropped, so id 7 with "docs/a.pdf" gives "7_a.pdf".
     */
    private fun getFilename(fileName: String, attachmentId: Int): String {
        return "${attachmentId}_${File(fileName).name}"
    }

    fun getAttachmentFile(fileName: String, attachmentId: Int): File? {
        return getFile(getFilename(fileName, attachmentId))
    }

    /**
     * Only builds the path, without writing a file or checking expiry.
     */
    fun getNewFile(fileName: String, attachmentId: Int): File {
        return createNewFile(getFilename(fileName, attachmentId))
    }
}
