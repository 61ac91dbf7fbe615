/*
 * Forwards a message as a new thread through the ForwardMessage endpoint and expects a
 * NewThreadResult. Because it extends ThreadRequest rather than SessionableRequest, it overrides
 * makeBody() and returns an okhttp RequestBody. That body is an AttachmentRequestBody built from a
 * key-to-value map. The caller also supplies attachmentsSize, which the base class receives
 * through its override.
 */
package com.tallera.secure68.networking.requests

import android.net.Uri
import com.tallera.common.utils.replaceEscapeCharacters
import com.tallera.secure68.networking.base.RequestQueue
import com.tallera.secure68.networking.base.ThreadRequest
import com.tallera.secure68.networking.responseClasses.NewThreadResult
import com.tallera.secure68.networking.utils.MsmCallback
import com.tallera.secure68.networking.utils.attachmentUtils.AttachmentRequestBody
import okhttp3.RequestBody

class ForwardMessage(
    override val onSuccess: MsmCallback.Success<NewThreadResult>,
    override val onError: MsmCallback.MsmError?,
    override val requestQueue: RequestQueue,
    override val showLoading: Boolean,
    private val license: String,
    private val threadType: Int,
    private val subject: String,
    private val message: String,
    private val contactIDs: List<Int>,
    private val contactNames: List<String>,
    private val priority: Int,
    private val attachmentFileNames: List<String>,
    private val base64attachmentThumbnails: List<String>,
    private val base64attachmentFiles: List<Uri>,
    private val fileTypes: List<Int>,
    private val copyAttachmentIds: List<Int>,
    override val attachmentsSize: Long
) : ThreadRequest<NewThreadResult>() {
    override val type: Class<NewThreadResult> get() = NewThreadResult::class.java
    override val urlEndpoint = "ForwardMessage"

    /**
     * The map's keys are the field names sent to the server, and they need not match the property
     * names. For example, copyAttachmentIds is sent under "copyAttachmentIDs".
     */
    override fun makeBody(): RequestBody {
        val map = HashMap<String, Any>()
        map["token"] = requestQueue.token.tokenValue()
        map["transactionId"] = transactionId
        map["license"] = license
        map["threadType"] = threadType
        map["subject"] = subject.replaceEscapeCharacters()
        // subject and message go through replaceEscapeCharacters. The file names are sent
        // unchanged.
        map["message"] = message.replaceEscapeCharacters()
        // Lists are turned into arrays before they go into the map, so AttachmentRequestBody gets
        // arrays and not Kotlin List objects.
        map["contactIDs"] = contactIDs.toTypedArray()
        map["contactNames"] = contactNames.toTypedArray()
        map["priority"] = priority
        map["attachmentFileNames"] = attachmentFileNames.toTypedArray()
        map["base64attachmentThumbnails"] = base64attachmentThumbnails.toTypedArray()
        // In spite of the key's name, these values are Uri objects. The map passes them as they
        // are, and reading or encoding them is left to AttachmentRequestBody.
        map["base64attachmentFiles"] = base64attachmentFiles.toTypedArray()
        map["fileTypes"] = fileTypes.toTypedArray()
        map["copyAttachmentIDs"] = copyAttachmentIds.toTypedArray()
        return AttachmentRequestBody(map)
    }
}
