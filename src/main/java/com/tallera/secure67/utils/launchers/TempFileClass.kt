package com.tallera.secure67.utils.launchers

import android.net.Uri

import com.tallera.common.enums.FileTypes
import com.tallera.common.utils.getFileProviderUri
import com.tallera.secure67.utils.makeTempAttachmentFile

import java.io.File

/**
 * Keeps the capture target between launch and result. makeTempFileForCapture must run before the
 * result arrives, because the result callback reads tempFile then.
 */
class TempFileClass {
    var tempFile : File? = null

    fun makeTempFileForCapture(fileType : FileTypes): Uri {
        tempFile = makeTempAttachmentFile(fileType)
        return getFileProviderUri(tempFile!!) //Camera writes here
    }

    fun clearTempFileValue() {
        tempFile = null
    }
}
