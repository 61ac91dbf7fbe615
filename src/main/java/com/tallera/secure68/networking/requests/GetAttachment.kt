/*
 * Downloads one attachment through the GetAttachment endpoint. Instead of the default conversion,
 * it streams the response into JsonInputParser, which writes the file for the given fileName and
 * attachmentId. The values gathered by JsonInputParserStream are then collected into a
 * GetAttachmentResult3. If parsing fails, the partial file is removed from AttachmentCache before
 * the error is passed on.
 */
package com.tallera.secure68.networking.requests

import com.tallera.common.enums.ResultCodes
import com.tallera.secure68.caches.AttachmentCache
import com.tallera.secure68.networking.base.RequestQueue
import com.tallera.secure68.networking.base.SessionableRequest
import com.tallera.secure68.networking.requestClasses.GetAttachmentRequestBody
import com.tallera.secure68.networking.responseClasses.GetAttachmentData3
import com.tallera.secure68.networking.responseClasses.GetAttachmentResult3
import com.tallera.secure68.networking.utils.MsmCallback
import com.tallera.secure68.networking.utils.attachmentUtils.JsonInputParser
import com.tallera.secure68.networking.utils.attachmentUtils.JsonInputParserStream
import java.io.File
import okhttp3.ResponseBody

class GetAttachment(
    override val onSuccess: MsmCallback.Success<GetAttachmentResult3>,
    override val onError: MsmCallback.MsmError?,
    override val showLoading: Boolean,
    private val license: String,
    private val attachmentId: Int,
    private val fileName: String,
    override val requestQueue: RequestQueue
) : SessionableRequest<GetAttachmentResult3>() {
    override val type: Class<GetAttachmentResult3> get() = GetAttachmentResult3::class.java
    override val urlEndpoint: String get() = "GetAttachment"
    /**
     * The timeout and maxAttempts overrides replace the base values for this request only: timeout
     * is 30000 and maxAttempts is 1.
     */
    override val timeout: Long get() = 30000L

    override val maxAttempts: Int get() = 1

    override fun body(): GetAttachmentRequestBody {
        return GetAttachmentRequestBody(
            requestQueue.token.tokenValue(),
            transactionId,
            license,
            attachmentId
        )
    }

    /**
     * The body is read as a buffered character stream, so the attachment payload passes through
     * the parser instead of being loaded into one string.
     */
    override fun ResponseBody.toObject(): GetAttachmentResult3 {
        val reader = charStream().buffered()
        // use() closes the reader both when parsing returns and when it throws.
        val data = reader.use { reader ->
            val stream = JsonInputParserStream(reader)
            val parser = JsonInputParser(
                stream,
                attachmentId = attachmentId,
                fileName = fileName,
                license = license
            )
            try {
                parser.parse()
            } catch (e: Exception) {
                // Remove the partially written attachment before rethrowing
                AttachmentCache(license).getAttachmentFile(
                    fileName,
                    attachmentId
                )?.delete()

                // The original exception is rethrown, so the caller sees the parse failure itself
                // and not a result.
                throw e
            }
            // Each field is read from stream.values by its JSON path, such as ".d.attachID", and
            // cast to its expected type. The ".d.Value" entry is the File the parser wrote.
            GetAttachmentData3(
                type = stream.values[".d.__type"] as String,
                value = stream.values[".d.Value"] as File,
                attachId = stream.values[".d.attachID"] as Int,
                errorMessage = stream.values[".d.ErrorMessage"] as String,
                resultCode = ResultCodes.values()
                    .firstOrNull { it.code == stream.values[".d.ResultCode"] as Int }
                    ?: ResultCodes.Undefined
            )
        }

        return GetAttachmentResult3(data)
    }

}
