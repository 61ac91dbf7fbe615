/*
 * Helpers for attachment temp files, forwarded-message text and upload timeouts.
 */
package com.tallera.secure70.utils

import com.tallera.common.MiSecureMessagesApplication
import com.tallera.common.enums.FileTypes
import com.tallera.secure70.networking.resultClasses.Role
import com.tallera.secure70.networking.resultClasses.ThreadMessage
import java.io.File
import kotlin.math.max

fun makeTempAttachmentFile(fileType: FileTypes): File {

    // createTempFile adds random digits after this prefix, so calls within the same millisecond
    // still get distinct names.
    val timeStamp = System.currentTimeMillis().toString() + "MSM"
    val storageDir = File(MiSecureMessagesApplication.appContext.cacheDir, "attachments")
    if (!storageDir.exists())
        // mkdir makes only the last directory, and createTempFile throws an IOException if it
        // still doesn't exist.
        storageDir.mkdir()
    var suffix = ""
    when (fileType) {
        FileTypes.PHOTO -> suffix = ".jpg"
        FileTypes.AUDIO -> suffix = ".3gpp"
        FileTypes.VIDEO -> suffix = ".mp4"
        else -> {}
    }
    return File.createTempFile(timeStamp, suffix, storageDir)
}

/**
 * Messages are separated by a blank CRLF line, and each starts with "From:", the name or role, and
 * the timestamp.
 */
fun List<ThreadMessage>.getForwardMessage(rolesList: List<Role>): String = this.joinToString("\r\n\r\n"){
    it.run {
        "From: ${takenNameOrRole(rolesList)} $takenStamp \r\n$message"
    }
}


fun timeoutFromKb(fileSizeKb: Long): Long {
    // Integer division floors the quotient, so 1,048,575 gives 4 and 4,000 ms, which is raised to
    // 5,000, while 2,097,150 gives 10,000 ms.
    val mill = (fileSizeKb / 209715L) * 1000L
    return max(mill, 5_000L)
}
