/*
 * Builds a call to the "UndeleteMessages" endpoint for a list of message IDs. The
 * SessionableRequest base supplies the transaction ID and sending, and delivers an EmptyResult to
 * onSuccess or errors to onError.
 */
package com.tallera.secure68.networking.requests

import com.tallera.secure68.networking.base.RequestQueue
import com.tallera.secure68.networking.base.SessionableRequest
import com.tallera.secure68.networking.requestClasses.DeleteMessagesRequestBody
import com.tallera.secure68.networking.responseClasses.EmptyResult
import com.tallera.secure68.networking.utils.MsmCallback

class UndeleteMessages(
    override val onSuccess: MsmCallback.Success<EmptyResult>,
    override val onError: MsmCallback.MsmError?,
    override val requestQueue: RequestQueue,
    override val showLoading: Boolean,
    private val license: String,
    private val msgIDs: List<Int>
    ) : SessionableRequest<EmptyResult>()  {
    override var type: Class<EmptyResult> = EmptyResult::class.java
    override val urlEndpoint: String = "UndeleteMessages"
    /**
     * Uses DeleteMessagesRequestBody as the body type. The token is read from requestQueue each
     * time body() runs, so it is not fixed when the request is constructed.
     */
    override fun body(): DeleteMessagesRequestBody = DeleteMessagesRequestBody(
        token = requestQueue.token.tokenValue(),
        transactionId = transactionId,
        license = license,
        msgIDs = msgIDs
    )
}
