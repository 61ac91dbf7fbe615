/*
 * Builds a call to the "UpdateContactEmail" endpoint, which sends a new email for the license. The
 * SessionableRequest base provides the transaction ID, sending and the callback dispatch of an
 * EmptyResult.
 */
package com.tallera.secure68.networking.requests

import com.tallera.secure68.networking.base.RequestQueue
import com.tallera.secure68.networking.base.SessionableRequest
import com.tallera.secure68.networking.requestClasses.UpdateEmailRequestBody
import com.tallera.secure68.networking.responseClasses.EmptyResult
import com.tallera.secure68.networking.utils.MsmCallback

class UpdateContactEmail(
    override val onSuccess: MsmCallback.Success<EmptyResult>,
    override val onError: MsmCallback.MsmError?,
    override val requestQueue: RequestQueue,
    override val showLoading: Boolean,
    private val license: String,
    private val email: String
) : SessionableRequest<EmptyResult>() {
    override var type: Class<EmptyResult> = EmptyResult::class.java
    override val urlEndpoint: String = "UpdateContactEmail"
    /**
     * Because body() is a function, it reads the token from requestQueue at call time. The email
     * is passed through exactly as the caller supplied it.
     */
    override fun body() = UpdateEmailRequestBody(
            token = requestQueue.token.tokenValue(),
            transactionId = transactionId,
            license = license,
            email = email
        )
}
