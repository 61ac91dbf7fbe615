/*
 * Posts a reply, with optional attachments, to an existing message thread. Instead of a typed body
 * class, makeBody() fills a string-keyed map and wraps it in AttachmentRequestBody. The attachment
 * files go into the map as Uri values rather than file contents. attachmentsSize is handed to the
 * ThreadRequest base through its override.
 */
package com.tallera.secure68.networking.requests

import android.net.Uri
import com.tallera.common.utils.replaceEscapeCharacters
import com.tallera.secure68.networking.base.RequestQueue
import com.tallera.secure68.networking.base.ThreadRequest
import com.tallera.secure68.networking.responseClasses.ReplyThreadResult
import com.tallera.secure68.networking.utils.MsmCallback
import com.tallera.secure68.networking.utils.attachmentUtils.AttachmentRequestBody
import okhttp3.RequestBody

class ReplyThread(
    override val onSuccess: MsmCallback.Success<ReplyThreadResult>,
    override val onError: MsmCallback.MsmError?,
    override val requestQueue: RequestQueue,
    override val showLoading: Boolean,
    private val license: String,
    private val threadID: Int,
    private val message: String,
    private val priority: Int,
    private val attachmentFileNames: List<String>,
    private val base64attachmentThumbnails: List<String>,
    private val base64attachmentFiles: List<Uri>,
    private val fileTypes: List<Int>,
    override val attachmentsSize: Long
) : ThreadRequest<ReplyThreadResult>() {
    override val type: Class<ReplyThreadResult>
        get() = ReplyThreadResult::class.java
    override val urlEndpoint: String
        get() = "ReplyThread"

    /**
     * The map values have mixed types (String, Int, arrays of String, Uri and Int), hence the
     * HashMap<String, Any>.
     */
    override fun makeBody(): RequestBody {
        val body: HashMap<String, Any> = HashMap()
        body["token"] = requestQueue.token.tokenValue()
        body["transactionId"] = transactionId
        body["license"] = license
        body["threadID"] = threadID
        // Only the message text goes through replaceEscapeCharacters; file names and thumbnails
        // are stored untouched.
        body["message"] = message.replaceEscapeCharacters()
        body["priority"] = priority
        // Each list is converted to its own array independently, and an empty list becomes an
        // empty array.
        body["attachmentFileNames"] = attachmentFileNames.toTypedArray()
        body["base64attachmentThumbnails"] = base64attachmentThumbnails.toTypedArray()
        // base64attachmentFiles holds Uri objects, so this key stores an array of Uri rather than
        // strings.
        body["base64attachmentFiles"] = base64attachmentFiles.toTypedArray()
        body["fileTypes"] = fileTypes.toTypedArray()
        return AttachmentRequestBody(body)
    }
}
