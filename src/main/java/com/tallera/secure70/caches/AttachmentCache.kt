/*
 * Keeps attachment files in a TimedCache under the license in an "attachments" subdirectory.
 * Lookups and new files share one naming rule, so they resolve to the same file.
 */
package com.tallera.secure70.caches

import java.io.File

class AttachmentCache(
    license: String
) : TimedCache(license, "attachments", 60, 50) {

    /**
     * For example, "a.pdf" with messageId 12 and attachmentId 3 gives "3_12_a.pdf".
     */
    private fun getFilename(
        fileName: String,
        messageId: Int,
        attachmentId: Int
    ) = "${attachmentId}_${messageId}_$fileName"

    fun getAttachmentFile(
        fileName: String,
        messageId: Int,
        attachmentId: Int
    ): File? {
        return getFile(getFilename(fileName, messageId, attachmentId))
    }

    fun getNewFile(
        fileName: String,
        messageId: Int,
        attachmentId: Int
    ): File {
        return createNewFile(getFilename(fileName, messageId, attachmentId))
    }
}
