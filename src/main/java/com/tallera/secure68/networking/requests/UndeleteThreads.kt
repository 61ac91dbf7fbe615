/*
 * Builds a call to the "UndeleteThreads" endpoint for a list of thread IDs. The SessionableRequest
 * base supplies the transaction ID and sending, and reports an EmptyResult or an error through the
 * callbacks.
 */
package com.tallera.secure68.networking.requests

import com.tallera.secure68.networking.base.RequestQueue
import com.tallera.secure68.networking.base.SessionableRequest
import com.tallera.secure68.networking.requestClasses.ThreadIdsRequestBody
import com.tallera.secure68.networking.responseClasses.EmptyResult
import com.tallera.secure68.networking.utils.MsmCallback

class UndeleteThreads(
    override val onSuccess: MsmCallback.Success<EmptyResult>,
    override val onError: MsmCallback.MsmError?,
    override val requestQueue: RequestQueue,
    override val showLoading: Boolean,
    private val license: String,
    private val threadIDs: List<Int>
    ) : SessionableRequest<EmptyResult>()  {
    override var type: Class<EmptyResult> = EmptyResult::class.java
    override val urlEndpoint: String = "UndeleteThreads"

    /**
     * The session token comes from requestQueue when body() is called, alongside the license and
     * IDs given by the caller.
     */
    override fun body(): ThreadIdsRequestBody = ThreadIdsRequestBody(
        token = requestQueue.token.tokenValue(),
        transactionId = transactionId,
        license = license,
        threadIDs = threadIDs
    )
}
