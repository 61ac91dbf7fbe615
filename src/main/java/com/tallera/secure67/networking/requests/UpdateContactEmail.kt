/*
 * Sends a new contact email address to the UpdateContactEmail endpoint, and an EmptyResult is
 * expected on success. The request body pairs the address with the queue's current token, the
 * inherited transactionId and the license, following the same pattern as the other contact
 * updates.
 */
package com.tallera.secure67.networking.requests

import com.tallera.secure67.networking.base.RequestQueue
import com.tallera.secure67.networking.base.SessionableRequest
import com.tallera.secure67.networking.requestClasses.UpdateEmailRequestBody
import com.tallera.secure67.networking.responseClasses.EmptyResult
import com.tallera.secure67.networking.utils.MsmCallback

class UpdateContactEmail(
        override val onSuccess: MsmCallback.Success<EmptyResult>,
        override val onError: MsmCallback.MsmError?,
        override val requestQueue: RequestQueue,
        override val showLoading: Boolean,
        private val license: String,
        private val email: String
) : SessionableRequest<EmptyResult>() {
    override var type: Class<EmptyResult> = EmptyResult::class.java
    override val urlEndpoint = "UpdateContactEmail"

    /**
     * The email is sent as given, because nothing in this class trims or validates the address
     * before it is sent.
     */
    override fun body() = UpdateEmailRequestBody(requestQueue.token.tokenValue(), transactionId, license, email)
}
