/*
 * Posts a reply, with any attachments, to an existing thread through the ReplyThread endpoint. It
 * extends ThreadRequest instead of SessionableRequest and reports attachmentsSize. makeBody
 * gathers every field into a string-keyed HashMap and wraps it in AttachmentRequestBody instead of
 * a typed body class.
 */
package com.tallera.secure67.networking.requests

import android.net.Uri
import com.tallera.common.utils.replaceEscapeCharacters
import com.tallera.secure67.networking.base.RequestQueue
import com.tallera.secure67.networking.base.ThreadRequest
import com.tallera.secure67.networking.responseClasses.ReplyThreadResult
import com.tallera.secure67.networking.utils.MsmCallback
import com.tallera.secure67.networking.utils.attachmentUtils.AttachmentRequestBody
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

    override val type: Class<ReplyThreadResult> = ReplyThreadResult::class.java
    override val urlEndpoint = "ReplyThread"

    /**
     * Each map key names the field it is handed over under, and the token is fetched from
     * requestQueue when makeBody runs.
     */
    override fun makeBody(): RequestBody = AttachmentRequestBody(HashMap<String, Any>().apply {
        this["token"] = requestQueue.token.tokenValue()
        this["transactionId"] = transactionId
        this["license"] = license
        this["threadID"] = threadID
        // Only the message text goes through replaceEscapeCharacters, while file names and the
        // other strings are stored as given.
        this["message"] = message.replaceEscapeCharacters()
        this["priority"] = priority
        // Each attachment list becomes an array on its own and keeps its order, and an empty list
        // gives an empty array.
        this["attachmentFileNames"] = attachmentFileNames.toTypedArray()
        this["base64attachmentThumbnails"] = base64attachmentThumbnails.toTypedArray()
        // Despite the key name, these entries are Uri objects, not Base64 text, and the map holds
        // them as they are for AttachmentRequestBody.
        this["base64attachmentFiles"] = base64attachmentFiles.toTypedArray()
        this["fileTypes"] = fileTypes.toTypedArray()
    })
}
