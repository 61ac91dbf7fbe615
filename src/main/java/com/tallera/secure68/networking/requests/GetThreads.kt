/*
 * Builds the session-bound request for a page of threads: it gives the base SessionableRequest the
 * endpoint name, the result class and a body holding the queue's token, the transaction id, the
 * license and the paging values.
 */
package com.tallera.secure68.networking.requests

import com.tallera.secure68.networking.base.RequestQueue
import com.tallera.secure68.networking.base.SessionableRequest
import com.tallera.secure68.networking.requestClasses.GetThreadsRequestBody
import com.tallera.secure68.networking.responseClasses.GetThreadsResult
import com.tallera.secure68.networking.utils.MsmCallback

class GetThreads(
    override val requestQueue: RequestQueue,
    override val onSuccess: MsmCallback.Success<GetThreadsResult>,
    override val onError: MsmCallback.MsmError?,
    override val showLoading: Boolean,
    private val license: String,
    private val startingThreadId: Int,
    private val threadCount: Int
):SessionableRequest<GetThreadsResult>(){
    override val type: Class<GetThreadsResult>
        get() = GetThreadsResult::class.java

    override val urlEndpoint: String
        get() = "GetThreads"

    /**
     * The token is read only when the body is built, so the body carries whatever token the queue
     * holds at that moment.
     */
    override fun body(): GetThreadsRequestBody = GetThreadsRequestBody(requestQueue.token.tokenValue(), transactionId, license, startingThreadId, threadCount)
}
