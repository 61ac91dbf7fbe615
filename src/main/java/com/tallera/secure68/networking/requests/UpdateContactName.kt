/*
 * Builds a call to the "UpdateContactName" endpoint, which sends a new name for the license.
 * SessionableRequest handles the transaction ID and sending, and passes an EmptyResult to
 * onSuccess or errors to onError.
 */
package com.tallera.secure68.networking.requests

import com.tallera.secure68.networking.base.RequestQueue
import com.tallera.secure68.networking.base.SessionableRequest
import com.tallera.secure68.networking.requestClasses.UpdateNameRequestBody
import com.tallera.secure68.networking.responseClasses.EmptyResult
import com.tallera.secure68.networking.utils.MsmCallback

class UpdateContactName(
    override val onSuccess: MsmCallback.Success<EmptyResult>,
    override val onError: MsmCallback.MsmError?,
    override val requestQueue: RequestQueue,
    override val showLoading: Boolean,
    private val license: String,
    private val name: String
) : SessionableRequest<EmptyResult>() {
    override var type: Class<EmptyResult> = EmptyResult::class.java
    override val urlEndpoint: String = "UpdateContactName"

    /**
     * The token is taken from requestQueue each time this body is built. The name string goes
     * through exactly as the caller gave it.
     */
    override fun body() = UpdateNameRequestBody(
            token = requestQueue.token.tokenValue(),
            transactionId = transactionId,
            license = license,
            name = name
        )
}
