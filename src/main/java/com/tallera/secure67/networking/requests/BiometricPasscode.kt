/*
 * Builds one session request to "BiometricPasscode" that carries the license and a validated flag,
 * with EmptyResult as its result class.
 */
package com.tallera.secure67.networking.requests

import com.tallera.secure67.networking.base.RequestQueue
import com.tallera.secure67.networking.base.SessionableRequest
import com.tallera.secure67.networking.requestClasses.BiometricPasscodeRequestBody
import com.tallera.secure67.networking.responseClasses.EmptyResult
import com.tallera.secure67.networking.utils.MsmCallback

class BiometricPasscode(
    override val onSuccess: MsmCallback.Success<EmptyResult>,
    override val onError: MsmCallback.MsmError?,
    override val requestQueue: RequestQueue,
    override val showLoading: Boolean,

    private val license: String,
    private val validated: Boolean
) : SessionableRequest<EmptyResult>() {

    /**
     * type and urlEndpoint are getters, so each read returns the same constant and the request
     * keeps no backing field for them.
     */
    override val type: Class<EmptyResult> get() = EmptyResult::class.java

    override val urlEndpoint: String get() = "BiometricPasscode"

    override fun body(): BiometricPasscodeRequestBody {
        // The arguments are positional, so their order must match the BiometricPasscodeRequestBody
        // constructor; the token is read fresh from the queue on each call.
        return BiometricPasscodeRequestBody(
            requestQueue.token.tokenValue(),
            transactionId,
            license,
            validated
        )
    }
}
