/*
 * Flushes after each write, so text reaches the stream before any raw bytes written alongside it.
 */
package com.tallera.secure68.networking.utils.attachmentUtils

import java.io.BufferedWriter

class AttachmentWriter(private val writer: BufferedWriter) {

    fun write(s: String) {
        writer.write(s, 0, s.length)
        writer.flush()
    }
}
