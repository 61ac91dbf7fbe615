/*
 * Writes each string and flushes at once, so no text stays buffered in the writer.
 */
package com.tallera.secure67.networking.utils.attachmentUtils

import java.io.BufferedWriter

class AttachmentWriter(private val writer: BufferedWriter) {

    infix fun write(s: String) {
        writer.write(s, 0, s.length)
        writer.flush()
    }

}
