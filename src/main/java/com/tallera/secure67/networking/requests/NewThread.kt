package com.tallera.secure67.networking.requests

import android.net.Uri
import com.tallera.common.utils.replaceEscapeCharacters
import com.tallera.secure67.networking.base.RequestQueue
import com.tallera.secure67.networking.base.ThreadRequest
import com.tallera.secure67.networking.responseClasses.NewThreadResult
import com.tallera.secure67.networking.utils.MsmCallback
import com.tallera.secure67.networking.utils.attachmentUtils.AttachmentRequestBody
import okhttp3.RequestBody

/**
 * Create a new thread
 */
class NewThread : ThreadRequest<NewThreadResult> {

    override val onSuccess: MsmCallback.Success<NewThreadResult>
    override val onError: MsmCallback.MsmError?
    override val requestQueue: RequestQueue
    override val showLoading: Boolean

    override val type = NewThreadResult::class.java

    override val urlEndpoint = "NewThread"

    private val license: String
    private val threadType: Int
    private val subject: String
    private val message: String
    private val contactIDs: List<Int>
    private val contactNames: List<String>
    private val priority: Int
    private val attachmentFileNames: List<String>
    private val base64attachmentThumbnails: List<String>
    private val base64attachmentFiles: List<Uri>
    private val fileTypes: List<Int>
    /**
     * attachmentsSize is taken from the caller as given and is not recomputed from the attachment
     * lists.
     */
    override val attachmentsSize: Long

    /**
     * @param license public key for this account
     * @param threadType type of new thread
     * @param subject thread subject
     * @param message message for the thread
     * @param contactIDs list of contact ids
     * @param contactNames list of contact names
     * @param priority the priority of the new thread
     * @param attachmentFileNames list of file names for the attachments [Optional]
     * @param base64attachmentThumbnails list of thumbnails for the attachments [Optional]
     * @param base64attachmentFiles list of files Uri for the attachments [Optional]
     * @param attachmentsSize combined size of all of attachments
     * @param fileTypes list of attachment file types for the attachments [Optional]
     */
    constructor(
        onSuccess: MsmCallback.Success<NewThreadResult>,
        onError: MsmCallback.MsmError?,
        requestQueue: RequestQueue,
        showLoading: Boolean,
        license: String,
        threadType: Int,
        subject: String,
        message: String,
        contactIDs: List<Int>,
        contactNames: List<String>,
        priority: Int,
        attachmentFileNames: List<String>,
        base64attachmentThumbnails: List<String>,
        base64attachmentFiles: List<Uri>,
        fileTypes: List<Int>,
        attachmentsSize: Long
    ) : super() {
        this.onSuccess = onSuccess
        this.onError = onError
        this.requestQueue = requestQueue
        this.showLoading = showLoading
        this.license = license
        this.threadType = threadType
        this.subject = subject
        this.message = message
        this.contactIDs = contactIDs
        this.contactNames = contactNames
        this.priority = priority
        this.attachmentFileNames = attachmentFileNames
        this.base64attachmentThumbnails = base64attachmentThumbnails
        this.base64attachmentFiles = base64attachmentFiles
        this.fileTypes = fileTypes
        this.attachmentsSize = attachmentsSize
    }

    /**
     * The body is a plain map rather than a typed body class, so these key strings must match the
     * field names the NewThread endpoint expects, and the compiler cannot check them.
     */
    override fun makeBody(): RequestBody {
        val body = HashMap<String, Any>()
        // The token is read from the queue when the body is built, not when the request is
        // constructed.
        body["token"] = requestQueue.token.tokenValue()
        body["transactionId"] = transactionId
        body["license"] = license
        body["threadType"] = threadType
        body["subject"] = subject.replaceEscapeCharacters()
        // The subject and the message go through replaceEscapeCharacters; the other fields are
        // sent as given.
        body["message"] = message.replaceEscapeCharacters()
        // Each list becomes an array. An empty list still sends its key with an empty array, so
        // the optional attachment fields are never left out of the body.
        body["contactIDs"] = contactIDs.toTypedArray()
        body["contactNames"] = contactNames.toTypedArray()
        body["priority"] = priority
        body["attachmentFileNames"] = attachmentFileNames.toTypedArray()
        body["base64attachmentThumbnails"] = base64attachmentThumbnails.toTypedArray()
        // These entries are Uri objects, not encoded strings, and AttachmentRequestBody receives
        // them as they are.
        body["base64attachmentFiles"] = base64attachmentFiles.toTypedArray()
        body["fileTypes"] = fileTypes.toTypedArray()

        return AttachmentRequestBody(body)
    }
}
