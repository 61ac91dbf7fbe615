/*
 * Builds a session request to the BiometricPasscode endpoint that reports a single validated flag
 * with the license and expects an empty result. The callbacks, queue and showLoading flag are
 * passed through to the SessionableRequest base. The base also supplies the transactionId used in
 * the body.
 */
package com.tallera.secure68.networking.requests

import com.tallera.secure68.networking.base.RequestQueue
import com.tallera.secure68.networking.base.SessionableRequest
import com.tallera.secure68.networking.requestClasses.BiometricPasscodeRequestBody
import com.tallera.secure68.networking.responseClasses.EmptyResult
import com.tallera.secure68.networking.utils.MsmCallback

class BiometricPasscode(
    override val onSuccess: MsmCallback.Success<EmptyResult>,
    override val onError: MsmCallback.MsmError?,
    override val requestQueue: RequestQueue,
    override val showLoading: Boolean,
    private val license: String,
    private val validated: Boolean
): SessionableRequest<EmptyResult>() {
    override val type = EmptyResult::class.java
    override val urlEndpoint = "BiometricPasscode"

    /**
     * Both true and false are sent as given; the token comes from the queue at the time body() is
     * called.
     */
    override fun body() = BiometricPasscodeRequestBody(
        token = requestQueue.token.tokenValue(),
        transactionId = transactionId,
        license = license,
        validated = validated
    )
}
