/*
 * Builds a session request that sends a list of message ids with the license to the DeleteMessages
 * endpoint and expects an empty result. Callbacks, queue and showLoading are passed through to the
 * SessionableRequest base.
 */
package com.tallera.secure68.networking.requests

import com.tallera.secure68.networking.base.RequestQueue
import com.tallera.secure68.networking.base.SessionableRequest
import com.tallera.secure68.networking.requestClasses.DeleteMessagesRequestBody
import com.tallera.secure68.networking.responseClasses.EmptyResult
import com.tallera.secure68.networking.utils.MsmCallback

class DeleteMessages(
    override val onSuccess: MsmCallback.Success<EmptyResult>,
    override val onError: MsmCallback.MsmError?,
    override val requestQueue: RequestQueue,
    override val showLoading: Boolean,
    private val license: String,
    private val msgIDs: List<Int>
): SessionableRequest<EmptyResult>() {
    override val type = EmptyResult::class.java
    override val urlEndpoint = "DeleteMessages"

    /**
     * The msgIDs list goes into the body unchanged, and the token is taken from the queue at call
     * time.
     */
    override fun body() = DeleteMessagesRequestBody(
        token = requestQueue.token.tokenValue(),
        transactionId = transactionId,
        license = license,
        msgIDs = msgIDs
    )
}
