/*
 * Asks the server for an attachment's thumbnail as a SessionableRequest. The endpoint name and
 * result class tell the base class where to send the request and how to read the reply, while
 * body() supplies the payload.
 */
package com.tallera.secure68.networking.requests

import com.tallera.secure68.networking.base.RequestQueue
import com.tallera.secure68.networking.base.SessionableRequest
import com.tallera.secure68.networking.requestClasses.GetAttachmentRequestBody
import com.tallera.secure68.networking.responseClasses.GetAttachmentResult
import com.tallera.secure68.networking.utils.MsmCallback

class GetAttachmentThumbnail(
    override val onSuccess: MsmCallback.Success<GetAttachmentResult>,
    override val onError: MsmCallback.MsmError?,
    override val requestQueue: RequestQueue,
    override val showLoading: Boolean,
    private val license: String,
    private val attachmentId: Int
) : SessionableRequest<GetAttachmentResult>() {

    override val type: Class<GetAttachmentResult> = GetAttachmentResult::class.java

    override val urlEndpoint: String = "GetAttachmentThumbnail"

    /**
     * body() is a function, so the token is read from the queue each time a body is built rather
     * than fixed at construction. The inherited transactionId, the license and the attachment id
     * travel with it.
     */
    override fun body() = GetAttachmentRequestBody(requestQueue.token.tokenValue(), transactionId, license, attachmentId)
}
