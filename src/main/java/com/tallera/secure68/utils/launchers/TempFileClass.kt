/*
 * Keeps the file made for a capture so the caller can reach it later, and returns its provider
 * URI; clearTempFileValue drops that reference.
 */
package com.tallera.secure68.utils.launchers

import com.tallera.common.enums.FileTypes
import com.tallera.common.utils.getFileProviderUri
import com.tallera.secure68.utils.makeTempAttachmentFile
import java.io.File

class TempFileClass {
    var tempFile: File? = null

    fun clearTempFileValue() {
        tempFile = null
    }

    fun makeTempFileForCapture(fileType: FileTypes) = makeTempAttachmentFile(fileType).let {
        tempFile = it
        getFileProviderUri(it)
    }
}
