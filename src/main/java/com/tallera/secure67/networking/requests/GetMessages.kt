/*
 * Sends threadID, startingMesgID and messageCount, along with the token, license and transaction
 * id, to the session-bound "GetMessages" endpoint and parses the reply into GetMessagesResult. As
 * in GetThreads, the constructor takes requestQueue first, not onSuccess.
 */
package com.tallera.secure67.networking.requests

import com.tallera.secure67.networking.base.RequestQueue
import com.tallera.secure67.networking.base.SessionableRequest
import com.tallera.secure67.networking.requestClasses.GetMessagesRequestBody
import com.tallera.secure67.networking.responseClasses.GetMessagesResult
import com.tallera.secure67.networking.utils.MsmCallback

class GetMessages(
    override val requestQueue: RequestQueue,
    override val onSuccess: MsmCallback.Success<GetMessagesResult>,
    override val onError: MsmCallback.MsmError?,
    override val showLoading: Boolean,
    private val license: String,
    private val threadID: Int,
    private val startingMesgID: Int,
    private val messageCount: Int
): SessionableRequest<GetMessagesResult>() {
    override val type = GetMessagesResult::class.java
    override val urlEndpoint = "GetMessages"
    override fun body(): GetMessagesRequestBody {
        // The argument order follows GetMessagesRequestBody's parameters, and because the last
        // three values are all Int, swapping them would still compile.
        return GetMessagesRequestBody(requestQueue.token.tokenValue(), transactionId, license, threadID, startingMesgID, messageCount)
    }
}
