package com.tallera.secure68.networking.requests

import com.tallera.secure68.networking.base.RequestQueue
import com.tallera.secure68.networking.base.SessionableRequest
import com.tallera.secure68.networking.requestClasses.ValidatePasscodeRequestBody
import com.tallera.secure68.networking.responseClasses.EmptyResult
import com.tallera.secure68.networking.utils.MsmCallback

/**
 * Used to update the passcode of an existing contact
 * @param license The MSM project license
 * @param passcode The old passcode of the contact
 * @param updatePasscode Whether the passcode is being updated
 * @param newPasscode The new passcode provided by the contact
 * */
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
    override var type: Class<EmptyResult> = EmptyResult::class.java

    override var urlEndpoint: String = "ValidatePasscode"

    override fun body(): ValidatePasscodeRequestBody {
        // The positional order is old passcode, update flag, new passcode. passcode and
        // newPasscode are both Strings, so a swap compiles silently. The token comes from the
        // request queue when the body is built.
        return ValidatePasscodeRequestBody(
            requestQueue.token.tokenValue(),
            transactionId,
            license,
            passcode,
            updatePasscode,
            newPasscode
        )
    }
}
