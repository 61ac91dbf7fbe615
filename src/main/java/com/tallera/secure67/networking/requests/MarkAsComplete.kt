/*
 * Sends a list of message ids to the session-bound "MarkAsComplete" endpoint, whose reply carries
 * no data and is parsed as EmptyResult.
 */
package com.tallera.secure67.networking.requests

import com.tallera.secure67.networking.base.RequestQueue
import com.tallera.secure67.networking.base.SessionableRequest
import com.tallera.secure67.networking.requestClasses.MessageIdsRequestBody
import com.tallera.secure67.networking.responseClasses.EmptyResult
import com.tallera.secure67.networking.utils.MsmCallback

class MarkAsComplete(
    override val onSuccess: MsmCallback.Success<EmptyResult>,
    override val onError: MsmCallback.MsmError?,
    override val requestQueue: RequestQueue,
    override val showLoading: Boolean,
    private val license: String,
    private val messageIDs: List<Int>
): SessionableRequest<EmptyResult>() {
    override var type = EmptyResult::class.java
    override val urlEndpoint = "MarkAsComplete"

    override fun body(): MessageIdsRequestBody {
        // An empty messageIDs list is not rejected here and goes into the body as it is.
        return MessageIdsRequestBody(requestQueue.token.tokenValue(), transactionId, license, messageIDs)
    }
}
