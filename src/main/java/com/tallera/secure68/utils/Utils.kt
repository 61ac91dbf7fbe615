/*
 * Creates uniquely named temp files for attachments in the app cache, and joins thread messages
 * into text for forwarding.
 */
package com.tallera.secure68.utils

import com.tallera.common.MiSecureMessagesApplication
import com.tallera.common.enums.FileTypes
import com.tallera.secure68.networking.responseClasses.ThreadMessage
import java.io.File

fun makeTempAttachmentFile(fileType: FileTypes): File {
    // The prefix is the current millisecond count followed by MSM, and createTempFile then inserts
    // random digits before the extension.
    val fileNamePrefix = "${System.currentTimeMillis()}MSM"
    val tempDir =
        File(MiSecureMessagesApplication.appContext.cacheDir, "attachments")
    if (!tempDir.exists()) {
        tempDir.mkdir()
    }

    val typeString = when (fileType) {
        FileTypes.AUDIO -> ".3gpp"
        FileTypes.PHOTO -> ".jpg"
        FileTypes.VIDEO -> ".mp4"
        else -> ""
    }
    // An empty suffix gives a name with no extension, whereas a null suffix would make Java add
    // .tmp.
    return File.createTempFile(fileNamePrefix, typeString, tempDir)
}

/**
 * Takes a list of thread messages and returns a forward message in a string.
 */
fun List<ThreadMessage>.getForwardMessage(): String {
    return joinToString("\r\n\r\n") { threadMessage ->
        val name = threadMessage.takenName
        val date = threadMessage.takenStamp
        "From: $name $date \r\n" + threadMessage.message
    }
}
