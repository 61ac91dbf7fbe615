/*
 * Asks the UndeleteThreads endpoint to restore the threads with the given IDs, and an EmptyResult
 * is expected on success. The body is a ThreadIdsRequestBody built from the queue's current token,
 * the inherited transactionId, the license and the ID list, in that order.
 */
package com.tallera.secure67.networking.requests

import com.tallera.secure67.networking.base.RequestQueue
import com.tallera.secure67.networking.base.SessionableRequest
import com.tallera.secure67.networking.requestClasses.ThreadIdsRequestBody
import com.tallera.secure67.networking.responseClasses.EmptyResult
import com.tallera.secure67.networking.utils.MsmCallback

class UndeleteThreads(
    override val onSuccess: MsmCallback.Success<EmptyResult>,
    override val onError: MsmCallback.MsmError?,
    override val requestQueue: RequestQueue,
    override val showLoading: Boolean,
    private val license: String,
    private val threadIDs: List<Int>
) : SessionableRequest<EmptyResult>() {
    override var type: Class<EmptyResult> = EmptyResult::class.java
    override val urlEndpoint = "UndeleteThreads"

    /**
     * threadIDs is passed through unchanged, so duplicates or an empty list reach the server as
     * the caller gave them.
     */
    override fun body(): ThreadIdsRequestBody = ThreadIdsRequestBody(requestQueue.token.tokenValue(), transactionId, license, threadIDs)
}
