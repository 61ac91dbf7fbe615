/*
 * Sends a new contact name to the UpdateContactName endpoint, and an EmptyResult is expected on
 * success. Its UpdateNameRequestBody carries the queue's current token, the inherited
 * transactionId, the license and the name, which follows the same shape as the email and phone
 * updates.
 */
package com.tallera.secure67.networking.requests

import com.tallera.secure67.networking.base.RequestQueue
import com.tallera.secure67.networking.base.SessionableRequest
import com.tallera.secure67.networking.requestClasses.UpdateNameRequestBody
import com.tallera.secure67.networking.responseClasses.EmptyResult
import com.tallera.secure67.networking.utils.MsmCallback

class UpdateContactName(
        override val onSuccess: MsmCallback.Success<EmptyResult>,
        override val onError: MsmCallback.MsmError?,
        override val requestQueue: RequestQueue,
        override val showLoading: Boolean,
        private val license: String,
        private val name: String
) : SessionableRequest<EmptyResult>() {
    override var type: Class<EmptyResult> = EmptyResult::class.java
    override val urlEndpoint = "UpdateContactName"

    /**
     * The name goes out unchanged, because no escaping or trimming happens in this class.
     */
    override fun body() = UpdateNameRequestBody(requestQueue.token.tokenValue(), transactionId, license, name)
}
