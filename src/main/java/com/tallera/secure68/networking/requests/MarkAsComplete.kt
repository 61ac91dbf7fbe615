/*
 * Sends a list of message ids with the session token and license to be marked complete, and parses
 * the reply as EmptyResult.
 */
package com.tallera.secure68.networking.requests

import com.tallera.secure68.networking.base.RequestQueue
import com.tallera.secure68.networking.base.SessionableRequest
import com.tallera.secure68.networking.requestClasses.MessageIdsRequestBody
import com.tallera.secure68.networking.responseClasses.EmptyResult
import com.tallera.secure68.networking.utils.MsmCallback

class MarkAsComplete(
    override val onSuccess: MsmCallback.Success<EmptyResult>,
    override val onError: MsmCallback.MsmError?,
    override val requestQueue: RequestQueue,
    override val showLoading: Boolean,
    private val license:String,
    private val messageIDs:List<Int>
):SessionableRequest<EmptyResult>(){
    /**
     * The id list goes into the body as given; an empty or duplicated list is not filtered here.
     */
    override fun body(): MessageIdsRequestBody = MessageIdsRequestBody(requestQueue.token.tokenValue(),transactionId,license,messageIDs)
    override val urlEndpoint: String
        get() = "MarkAsComplete"
    /**
     * Unlike in GetThreads, type is a stored var here rather than a getter.
     */
    override var type: Class<EmptyResult> = EmptyResult::class.java
}
