/*
 * Pages through one thread's messages. The caller gives the thread, a starting message id and how
 * many messages to fetch; the server's reply is read as GetMessagesResult.
 */
package com.tallera.secure68.networking.requests

import com.tallera.secure68.networking.base.RequestQueue
import com.tallera.secure68.networking.base.SessionableRequest
import com.tallera.secure68.networking.requestClasses.GetMessagesRequestBody
import com.tallera.secure68.networking.responseClasses.GetMessagesResult
import com.tallera.secure68.networking.utils.MsmCallback

/**
 * Here requestQueue is the first constructor parameter, ahead of the callbacks, so positional call
 * sites must follow this order.
 */
class GetMessages(
    override val requestQueue: RequestQueue,
    override val onSuccess: MsmCallback.Success<GetMessagesResult>,
    override val onError: MsmCallback.MsmError?,
    override val showLoading: Boolean,
    private val license: String,
    private val threadID: Int,
    private val startingMesgID: Int,
    private val messageCount: Int
) : SessionableRequest<GetMessagesResult>() {

    override val type: Class<GetMessagesResult> = GetMessagesResult::class.java

    override val urlEndpoint: String = "GetMessages"

    /**
     * The body carries threadID, startingMesgID and messageCount in this order after the token
     * fields. The values are not validated here.
     */
    override fun body() = GetMessagesRequestBody(
        requestQueue.token.tokenValue(),
        transactionId,
        license,
        threadID,
        startingMesgID,
        messageCount
    )
}
