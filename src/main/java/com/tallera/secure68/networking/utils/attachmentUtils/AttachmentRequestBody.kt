/*
 * Streams a map as a JSON object straight into an OkHttp request sink, so attachments never need
 * to sit whole in memory. Entries may be strings, ints, or arrays of strings, ints or content
 * Uris. For each Uri, the content it points to is read through the app's content resolver and
 * written inline as a base64 string. Text goes through AttachmentWriter, which flushes on every
 * write, while the base64 bytes go directly to the same output stream. That flushing keeps the
 * quotes and brackets in the right order around the raw bytes.
 */
package com.tallera.secure68.networking.utils.attachmentUtils

import android.net.Uri
import android.util.Base64
import android.util.Base64OutputStream
import com.tallera.common.MiSecureMessagesApplication
import com.tallera.common.networking.exceptions.SentAttachmentOutOfMemoryException
import java.io.BufferedOutputStream
import java.io.BufferedWriter
import java.io.OutputStream
import java.io.OutputStreamWriter
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okio.Buffer
import okio.BufferedSink

class AttachmentRequestBody(private val values: Map<String, Any>) : RequestBody() {

    /**
     * A length of -1 tells OkHttp the length is unknown, since the encoded attachments are only
     * measured while they are written.
     */
    override fun contentLength(): Long {
        return -1
    }

    override fun contentType(): MediaType? {
        return "application/json".toMediaType()
    }

    override fun writeTo(sink: BufferedSink) {
        writeBytes(sink, false)
    }

    /**
     * When countBytes is true, sink may be null: everything goes into a new Buffer and that
     * buffer's size is returned. Otherwise the sink's own buffer is filled.
     */
    private fun writeBytes(sink: BufferedSink?, countBytes: Boolean): Long {
        val bytes = if (countBytes) Buffer() else sink!!.buffer
        return bytes.use { buffer ->
            buffer.outputStream().use { outputStream ->
                BufferedWriter(OutputStreamWriter(outputStream, Charsets.UTF_8)).use { w ->
                    val writer = AttachmentWriter(w)
                    writer.write("{")
                    // Entries are written in map order, so a="x" then n=3 gives {"a":"x","n":3}.
                    // Values of any other type write nothing but still get a following comma.
                    values.entries.forEachIndexed { index, value ->
                        when (value.value) {
                            is String -> {
                                add(
                                    writer = writer,
                                    k = value.key,
                                    v = value.value as String
                                )
                            }
                            is Array<*> -> {
                                // isArrayOf checks the array's runtime element type, so an
                                // Array<Any> holding Uris matches no branch and writes nothing.
                                when {
                                    (value.value as Array<*>).isArrayOf<Uri>() -> {
                                        // Any failure while streaming the attachments is reported as an out of memory error
                                        try {
                                            addUris(
                                                writer = writer,
                                                k = value.key,
                                                values = value.value as Array<Uri>,
                                                os = outputStream
                                            )
                                        } catch (e: Exception) {
                                            // Every failure while streaming Uris is rethrown as
                                            // this one exception type, including the one already
                                            // thrown by addUri.
                                            throw SentAttachmentOutOfMemoryException()
                                        }
                                    }
                                    (value.value as Array<*>).isArrayOf<Int>() -> {
                                        addInts(
                                            writer = writer,
                                            k = value.key,
                                            values = value.value as Array<Int>
                                        )
                                    }
                                    (value.value as Array<*>).isArrayOf<String>() -> {
                                        add(
                                            writer = writer,
                                            k = value.key,
                                            values = value.value as Array<String>
                                        )
                                    }
                                }
                            }
                            is Int -> {
                                add(
                                    writer = writer,
                                    k = value.key,
                                    v = value.value as Int
                                )
                            }
                        }
                        if (index != values.entries.size - 1) {
                            writer.write(",")
                        }
                    }
                    writer.write("}")
                }
            }
            buffer.size
        }
    }

    private fun add(writer: AttachmentWriter, k: String, v: String) = writer.write("\"" + k + "\":\"" + v + "\"")

    /**
     * Elements are joined with ", ", so ["a","b"] is written as "k":["a", "b"], and an empty array
     * gives [].
     */
    private fun add(writer: AttachmentWriter, k: String, values: Array<String>) {
        writer.write("\"" + k + "\":")
        writer.write("[")
        values.forEachIndexed { i, s ->
            writer.write("\"" + s + "\"")
            if (values.lastIndex != i) {
                writer.write(", ")
            }
        }
        writer.write("]")
    }

    private fun add(writer: AttachmentWriter, k: String, v: Int) = writer.write("\"" + k + "\":" + v)

    private fun addInts(writer: AttachmentWriter, k: String, values: Array<Int>) {
        writer.write("\"" + k + "\":")
        writer.write("[")
        values.forEachIndexed { i, s ->
            writer.write(s.toString())
            if (values.lastIndex != i) {
                writer.write(", ")
            }
        }
        writer.write("]")
    }

    /**
     * Each Uri becomes one quoted base64 string in the array, written in the array's order.
     */
    private fun addUris(writer: AttachmentWriter, k: String, values: Array<Uri>, os: OutputStream) {
        writer.write("\"" + k + "\":")
        writer.write("[")
        values.forEachIndexed { i, s ->
            addUri(writer, s, os)
            if (values.lastIndex != i) {
                writer.write(", ")
            }
        }
        writer.write("]")
    }

    /**
     * Only the quotes go through the writer. The content bytes bypass it and pass through a base64
     * encoder straight into os.
     */
    private fun addUri(writer: AttachmentWriter, uri: Uri, os: OutputStream) {
        writer.write("\"")
        // Reads up to 20480 bytes at a time, buffered by 8192 bytes ahead of the encoder.
        val buffer = ByteArray(20480)
        // A Uri without a scheme produces an empty string "".
        if (uri.scheme != null) {
            try {
                val stream = BufferedOutputStream(
                    Base64OutputStream(os, Base64.DEFAULT),
                    8192
                )
                // If the resolver returns no stream, nothing is copied. The loop ends once read
                // returns -1 at the end of the content.
                MiSecureMessagesApplication.appContext.contentResolver.openInputStream(uri)?.use { iconStream ->
                    var bytesRead: Int = iconStream.read(buffer, 0, buffer.size)
                    while (bytesRead > 0) {
                        stream.write(buffer, 0, bytesRead)
                        bytesRead = iconStream.read(buffer, 0, buffer.size)
                    }
                    stream.flush()
                }
                // Closing the encoder makes it write its final partial group and padding. Without
                // this, the last bytes of the attachment would be lost.
                stream.close()
                os.close()
            } catch (t: Exception) {
                throw SentAttachmentOutOfMemoryException()
            }
        }
        writer.write("\"")
    }
}
