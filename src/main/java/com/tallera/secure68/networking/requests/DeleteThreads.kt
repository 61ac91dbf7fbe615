/*
 * Asks the DeleteThreads endpoint to remove the listed threads, and expects an EmptyResult back.
 * The class fills the members that SessionableRequest declares: the result type, the endpoint name
 * and a body holding the token, the inherited transactionId, the license and the IDs.
 */
package com.tallera.secure68.networking.requests

import com.tallera.secure68.networking.base.RequestQueue
import com.tallera.secure68.networking.base.SessionableRequest
import com.tallera.secure68.networking.requestClasses.ThreadIdsRequestBody
import com.tallera.secure68.networking.responseClasses.EmptyResult
import com.tallera.secure68.networking.utils.MsmCallback

class DeleteThreads(
    override val onSuccess: MsmCallback.Success<EmptyResult>,
    override val onError: MsmCallback.MsmError?,
    override val requestQueue: RequestQueue,
    override val showLoading: Boolean,
    private val license: String,
    private val threadIDs: List<Int>
) : SessionableRequest<EmptyResult>() {
    override val type: Class<EmptyResult> get() = EmptyResult::class.java
    override val urlEndpoint: String get() = "DeleteThreads"

    /**
     * The token is read from requestQueue when body() runs rather than when the object is built,
     * so the body carries the token held at that moment.
     */
    override fun body(): ThreadIdsRequestBody {
        return ThreadIdsRequestBody(
            requestQueue.token.tokenValue(),
            transactionId,
            license,
            threadIDs
        )
    }
}
