/*
 * Builds one session request to "DeleteMessages" that sends the license and a list of message ids,
 * and expects EmptyResult.
 */
package com.tallera.secure67.networking.requests

import com.tallera.secure67.networking.base.RequestQueue
import com.tallera.secure67.networking.base.SessionableRequest
import com.tallera.secure67.networking.requestClasses.DeleteMessagesRequestBody
import com.tallera.secure67.networking.responseClasses.EmptyResult
import com.tallera.secure67.networking.utils.MsmCallback

class DeleteMessages(
    override val onSuccess: MsmCallback.Success<EmptyResult>,
    override val onError: MsmCallback.MsmError?,
    override val requestQueue: RequestQueue,
    override val showLoading: Boolean,

    private val license: String,
    private val msgIDs: List<Int>
) : SessionableRequest<EmptyResult>() {
    /**
     * These are getters rather than stored values, so this request keeps no fields for its type or
     * endpoint.
     */
    override val type: Class<EmptyResult> get() = EmptyResult::class.java

    override val urlEndpoint: String get() = "DeleteMessages"

    override fun body(): DeleteMessagesRequestBody {
        // msgIDs is passed on as given; an empty list still produces a request, since nothing here
        // checks its size.
        return DeleteMessagesRequestBody(
            requestQueue.token.tokenValue(),
            transactionId,
            license,
            msgIDs
        )
    }
}
