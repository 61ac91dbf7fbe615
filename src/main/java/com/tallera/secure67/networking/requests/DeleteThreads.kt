/*
 * Builds one session request to "DeleteThreads" that sends the license and a list of thread ids in
 * a ThreadIdsRequestBody, and expects EmptyResult.
 */
package com.tallera.secure67.networking.requests

import com.tallera.secure67.networking.base.RequestQueue
import com.tallera.secure67.networking.base.SessionableRequest
import com.tallera.secure67.networking.requestClasses.ThreadIdsRequestBody
import com.tallera.secure67.networking.responseClasses.EmptyResult
import com.tallera.secure67.networking.utils.MsmCallback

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
     * The explicit return type fixes the body class; the four arguments are positional, so token,
     * transactionId, license and threadIDs must stay in this order.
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
