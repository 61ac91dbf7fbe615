/*
 * Asks the UndeleteMessages endpoint to restore the messages with the given IDs, and an
 * EmptyResult is expected on success. It reuses DeleteMessagesRequestBody, so the fields sent are
 * the same as for deleting: token, transactionId, license and the ID list.
 */
package com.tallera.secure67.networking.requests

import com.tallera.secure67.networking.base.RequestQueue
import com.tallera.secure67.networking.base.SessionableRequest
import com.tallera.secure67.networking.requestClasses.DeleteMessagesRequestBody
import com.tallera.secure67.networking.responseClasses.EmptyResult
import com.tallera.secure67.networking.utils.MsmCallback

class UndeleteMessages(
        override val onSuccess: MsmCallback.Success<EmptyResult>,
        override val onError: MsmCallback.MsmError?,
        override val requestQueue: RequestQueue,
        override val showLoading: Boolean,
        private val license : String,
        private val msgIDs: List<Int>
) : SessionableRequest<EmptyResult>() {
    override var type: Class<EmptyResult> = EmptyResult::class.java
    override val urlEndpoint = "UndeleteMessages"

    /**
     * The body is the same class a delete uses, so only urlEndpoint tells the server this call
     * restores messages.
     */
    override fun body() = DeleteMessagesRequestBody(requestQueue.token.tokenValue(), transactionId, license, msgIDs)
}
