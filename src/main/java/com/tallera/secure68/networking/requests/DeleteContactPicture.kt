/*
 * Builds a session request to the DeleteContactPicture endpoint that expects an empty result. Its
 * body holds only the token, transactionId and license, so no picture or contact id is sent.
 */
package com.tallera.secure68.networking.requests

import com.tallera.secure68.networking.base.RequestQueue
import com.tallera.secure68.networking.base.SessionableRequest
import com.tallera.secure68.networking.requestClasses.LicenseRequestBody
import com.tallera.secure68.networking.responseClasses.EmptyResult
import com.tallera.secure68.networking.utils.MsmCallback

class DeleteContactPicture(
    override val onSuccess: MsmCallback.Success<EmptyResult>,
    override val onError: MsmCallback.MsmError?,
    override val requestQueue: RequestQueue,
    override val showLoading: Boolean,
    private val license: String
): SessionableRequest<EmptyResult>() {
    override var type = EmptyResult::class.java
    override val urlEndpoint = "DeleteContactPicture"

    /**
     * The token is read from the queue whenever body() is called, not when the request is
     * constructed.
     */
    override fun body() = LicenseRequestBody(
        token = requestQueue.token.tokenValue(),
        transactionId = transactionId,
        license = license
    )
}
