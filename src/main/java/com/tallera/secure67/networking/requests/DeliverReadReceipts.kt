/*
 * Builds one session request to "DeliverReadReceipts" that sends the license and a list of message
 * ids in a MessageIdsRequestBody, and expects EmptyResult.
 */
package com.tallera.secure67.networking.requests

import com.tallera.secure67.networking.base.RequestQueue
import com.tallera.secure67.networking.base.SessionableRequest
import com.tallera.secure67.networking.requestClasses.MessageIdsRequestBody
import com.tallera.secure67.networking.responseClasses.EmptyResult
import com.tallera.secure67.networking.utils.MsmCallback

class DeliverReadReceipts(
    override val onSuccess: MsmCallback.Success<EmptyResult>,
    override val onError: MsmCallback.MsmError?,
    override val requestQueue: RequestQueue,
    override val showLoading: Boolean,

    private val license: String,
    private val messageIDs: List<Int>
) : SessionableRequest<EmptyResult>() {
    /**
     * Stored in a var backing field, so type can be reassigned, unlike the getter form used in
     * DeleteMessages.
     */
    override var type: Class<EmptyResult> = EmptyResult::class.java

    override val urlEndpoint: String = "DeliverReadReceipts"

    /**
     * An empty messageIDs list is sent as is, since nothing here filters or checks it.
     */
    override fun body() = MessageIdsRequestBody(
        requestQueue.token.tokenValue(),
        transactionId,
        license,
        messageIDs
    )
}
