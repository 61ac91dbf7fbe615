/*
 * Creates a temporary attachment file for a capture, keeps it in tempFile and returns its
 * FileProvider content uri.
 */
package com.tallera.secure70.utils.launchers

import android.net.Uri
import com.tallera.common.enums.FileTypes
import com.tallera.common.utils.getFileProviderUri
import com.tallera.secure70.utils.makeTempAttachmentFile
import java.io.File

class TempFileClass {
    var tempFile: File? = null

    fun makeTempFileForCapture(fileType: FileTypes): Uri {
        val tempFile = makeTempAttachmentFile(fileType)
        // The file is kept so it can be found after the capture returns.
        this.tempFile = tempFile

        return getFileProviderUri(tempFile)
    }

    fun clearTempFileValue() {
        tempFile = null
    }
}
