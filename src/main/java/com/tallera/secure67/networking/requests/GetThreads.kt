/*
 * Requests threads from the session-bound "GetThreads" endpoint by sending startingThreadId and
 * threadCount alongside the token, license and transaction id. The reply is parsed into
 * GetThreadsResult.
 */
package com.tallera.secure67.networking.requests

import com.tallera.secure67.networking.base.RequestQueue
import com.tallera.secure67.networking.base.SessionableRequest
import com.tallera.secure67.networking.requestClasses.GetThreadsRequestBody
import com.tallera.secure67.networking.responseClasses.GetThreadsResult
import com.tallera.secure67.networking.utils.MsmCallback

class GetThreads(
    override val requestQueue: RequestQueue,
    override val onSuccess: MsmCallback.Success<GetThreadsResult>,
    override val onError: MsmCallback.MsmError?,
    override val showLoading: Boolean,
    private val license: String,
    private val startingThreadId: Int,
    private val threadCount: Int
) : SessionableRequest<GetThreadsResult>() {
    override val type = GetThreadsResult::class.java
    override val urlEndpoint = "GetThreads"
    /**
     * The expression body lets the return type be inferred as GetThreadsRequestBody, and the token
     * value is read on each call, not at construction.
     */
    override fun body() = GetThreadsRequestBody(
        requestQueue.token.tokenValue(),
        transactionId,
        license,
        startingThreadId,
        threadCount
    )
}
