/*
 * Builds the JSON body of an upload from a map of keys to strings, ints, or arrays of Uri, Int or
 * String. writeTo drives writeBytes, which opens a UTF-8 writer over the sink's buffer and hands
 * it to an AttachmentWriter for the JSON text. Uri content is base64-encoded straight into the
 * same underlying stream. Because AttachmentWriter flushes after every write, the text and the raw
 * base64 bytes land in the stream in the order they are produced. Failures while writing Uris
 * surface as SentAttachmentOutOfMemoryException.
 */
package com.tallera.secure67.networking.utils.attachmentUtils

import android.net.Uri
import android.util.Base64
import android.util.Base64OutputStream
import com.tallera.common.MiSecureMessagesApplication
import com.tallera.common.networking.exceptions.SentAttachmentOutOfMemoryException
import java.io.OutputStream
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okio.Buffer
import okio.BufferedSink

/**
 * Request body that streams the values as a JSON object.
 * Uri attachments are read and written as base64 directly into the target stream,
 * so the attachment content is never held in memory as a whole.
 */
class AttachmentRequestBody(
    private val values: Map<String, Any>
) : RequestBody() {

    override fun contentType(): MediaType = "application/json".toMediaType()

    override fun writeTo(sink: BufferedSink) {
        writeBytes(sink,false)
    }

    /**
     * With countBytes false the output goes to the sink's buffer. With true it goes to a fresh
     * Buffer, so the returned os.size is exactly the number of bytes the body takes.
     */
    private fun writeBytes(
        sink: BufferedSink?,
        countBytes: Boolean,
    ) : Long = (if (countBytes) Buffer() else sink!!.buffer).use { os ->
        os.outputStream().use { stream ->
            stream.writer(Charsets.UTF_8).buffered().use { writer ->
                var count = 0
                val p = AttachmentWriter(writer)
                p write "{"
                for ((key, v) in values) {
                    when (v) {
                        is String -> {
                            val value = v
                            p.add(key, value)
                        }
                        is Int -> {
                            val value = v
                            p.add(key, value)
                        }
                        is Array<*> -> {
                            when {
                                v.isArrayOf<Uri>() -> {
                                    val values = v as Array<Uri>
                                    // Any failure while streaming the attachments, not only
                                    // running out of memory, is rethrown as
                                    // SentAttachmentOutOfMemoryException.
                                    try{
                                        p.addUris(key,values,stream)
                                    }catch (e : Exception){
                                        throw SentAttachmentOutOfMemoryException()
                                    }

                                }
                                v.isArrayOf<Int>() -> {
                                    val values = v as Array<Int>
                                    p.addInts(key, values)
                                }
                                v.isArrayOf<String>() -> {
                                    val values = v as Array<String>
                                    p.add(key, values)
                                }
                            }
                        }
                    }
                    // Writes a comma after every entry but the last. With three entries, count is
                    // 0 and 1 for the first two, both unequal to 2, so exactly two commas are
                    // written.
                    if (count != values.entries.size -1 ) {
                        p write ","
                    }
                    count++
                }
                p write "}"
            }
        }
        os.size
    }

    private fun AttachmentWriter.add(k: String, v: String)  {
        write("""${"\""}$k${"\""}:${"\""}$v${"\""}""")
    }

    private fun AttachmentWriter.add(k: String, values: Array<String>)  {
        write("\"$k\":")
        write("[")
        values.forEachIndexed { i, v ->
            write(""""$v"""")
            when (i) {
                values.lastIndex -> Unit
                else -> write(", ")
            }
        }
        write("]")
    }

    private fun AttachmentWriter.add(k: String, v: Int)  {
        write("""${"\""}$k${"\""}:$v""")
    }

    /**
     * Produces an array such as "ids":[1, 2, 3], with ", " between elements and no trailing
     * separator.
     */
    private fun AttachmentWriter.addInts(k: String, values: Array<Int>)  {
        write("\"$k\":")
        write("[")
        values.forEachIndexed { i, v ->
            write("""$v""")
            when (i) {
                values.lastIndex -> Unit
                else -> write(", ")
            }
        }
        write("]")
    }

    private fun AttachmentWriter.addUris(k: String, values: Array<Uri>, os : OutputStream)  {
        write("\"$k\":")
        write("[")
        values.forEachIndexed { i, v ->
            addUri(v,os)
            when (i) {
                values.lastIndex -> Unit
                else -> write(", ")
            }
        }
        write("]")
    }

    private fun AttachmentWriter.addUri(uri : Uri,os : OutputStream)  {
        write(""""""")
        // Content is copied in 20 KiB chunks, so only one chunk of the attachment is held at a
        // time.
        val buf = ByteArray(20 * 1024)
        // A Uri without a scheme is not read, which leaves an empty string "" in the output.
        uri.scheme?.let { _ ->
            try{
                val base64stream = Base64OutputStream(os, Base64.DEFAULT).buffered()
                MiSecureMessagesApplication.appContext.contentResolver.openInputStream(uri)?.use { str ->
                    with(str) {
                        var len: Int
                        len = read(buf, 0, buf.size)
                        while (len > 0) {
                            base64stream.write(buf, 0, len)
                            len = read(buf, 0, buf.size)
                        }
                        base64stream.flush()
                    }
                }
                // Closing the Base64OutputStream emits the final encoded block and its padding,
                // which flush alone does not write.
                base64stream.close()
                os.close()
            }catch (e : Exception){
                throw SentAttachmentOutOfMemoryException()
            }

        }
        write(""""""")
    }

    /**
     * The value -1 marks the length as unknown, so OkHttp does not need the body size before
     * sending it.
     */
    override fun contentLength(): Long = -1L

}
