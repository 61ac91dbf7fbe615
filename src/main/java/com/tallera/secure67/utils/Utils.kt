/*
 * Creates uniquely named attachment files in an attachments folder under the app cache, and
 * formats messages as forwarded text.
 */
package com.tallera.secure67.utils

import com.tallera.common.MiSecureMessagesApplication
import com.tallera.common.enums.FileTypes
import com.tallera.secure67.networking.responseClasses.MsmMessage

import java.io.File

fun makeTempAttachmentFile(fileType: FileTypes): File {
    val timeStamp = System.currentTimeMillis().toString() + "MSM"
    val storageDir = File(MiSecureMessagesApplication.appContext.cacheDir, "attachments")
    if (!storageDir.exists()) {
        storageDir.mkdir()
    }
    val extension = when (fileType) {
        FileTypes.PHOTO -> ".jpg"
        FileTypes.VIDEO -> ".mp4"
        FileTypes.AUDIO -> ".3gpp"
        else -> ""
    }
    // createTempFile puts generated characters between prefix and suffix; non-media types get no
    // extension.
    return File.createTempFile(timeStamp, extension, storageDir)
}

/**
 * Two messages give two From headers, each followed by its text and separated by a blank line.
 */
val List<MsmMessage>.forwardMessage: String
    get() = joinToString(separator = "\r\n\r\n") { message ->
        "From: " + message.takenName + " " + message.takenStamp + " \r\n" + message.message
    }
