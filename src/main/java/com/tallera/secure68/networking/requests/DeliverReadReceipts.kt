/*
 * Sends read receipts for a list of message IDs to the DeliverReadReceipts endpoint and expects an
 * EmptyResult. Like the other SessionableRequest subclasses here, it supplies only the result
 * type, the endpoint and a body built from the token, transactionId, license and IDs.
 */
package com.tallera.secure68.networking.requests

import com.tallera.secure68.networking.base.RequestQueue
import com.tallera.secure68.networking.base.SessionableRequest
import com.tallera.secure68.networking.requestClasses.MessageIdsRequestBody
import com.tallera.secure68.networking.responseClasses.EmptyResult
import com.tallera.secure68.networking.utils.MsmCallback

class DeliverReadReceipts(
    override val onSuccess: MsmCallback.Success<EmptyResult>,
    override val onError: MsmCallback.MsmError?,
    override val requestQueue: RequestQueue,
    override val showLoading: Boolean,
    private val license: String,
    private val messageIDs: List<Int>
) : SessionableRequest<EmptyResult>() {
    override var type: Class<EmptyResult> = EmptyResult::class.java
    override val urlEndpoint: String
        get() = "DeliverReadReceipts"

    override fun body(): MessageIdsRequestBody {
        // messageIDs is passed on as given, so an empty or duplicated list reaches the server
        // unchanged; nothing here checks it.
        return MessageIdsRequestBody(
            requestQueue.token.tokenValue(),
            transactionId,
            license,
            messageIDs
        )
    }

}
