/*
 * Checks a passcode for a license within a RequestQueue session. When updatePasscode is true, the
 * same call also carries a replacement passcode. The response is an EmptyResult, so the outcome
 * arrives only through the callbacks.
 */
package com.tallera.secure67.networking.requests

import com.tallera.secure67.networking.base.RequestQueue
import com.tallera.secure67.networking.base.SessionableRequest
import com.tallera.secure67.networking.requestClasses.ValidatePasscodeRequestBody
import com.tallera.secure67.networking.responseClasses.EmptyResult
import com.tallera.secure67.networking.utils.MsmCallback

class ValidatePasscode(
    override val onSuccess: MsmCallback.Success<EmptyResult>,
    override val onError: MsmCallback.MsmError?,
    override val requestQueue: RequestQueue,
    override val showLoading: Boolean,
    private val license: String,
    private val passcode: String,
    private val updatePasscode: Boolean,
    private val newPasscode: String
) : SessionableRequest<EmptyResult>() {
    /**
     * This is a stored var rather than a getter, so the endpoint can be reassigned after
     * construction.
     */
    override var urlEndpoint: String = "ValidatePasscode"

    /**
     * newPasscode is always sent, even when updatePasscode is false.
     */
    override fun body() = ValidatePasscodeRequestBody(
        requestQueue.token.tokenValue(),
        transactionId,
        license,
        passcode,
        updatePasscode,
        newPasscode
    )

    override var type: Class<EmptyResult> = EmptyResult::class.java
}
