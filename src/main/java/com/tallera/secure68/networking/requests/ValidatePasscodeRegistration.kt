/*
 * Builds a passcode-validation call for registration, using a token and base URL given by the
 * caller instead of a request queue, with loading and error handling passed in directly. It reuses
 * the ValidatePasscode endpoint and body type.
 */
package com.tallera.secure68.networking.requests

import com.tallera.common.networking.DefaultErrorHandler
import com.tallera.common.utils.LoadingQueue
import com.tallera.secure68.networking.base.MsmRequest
import com.tallera.secure68.networking.requestClasses.ValidatePasscodeRequestBody
import com.tallera.secure68.networking.responseClasses.EmptyResult
import com.tallera.secure68.networking.utils.MsmCallback

class ValidatePasscodeRegistration(
    override val onSuccess: MsmCallback.Success<EmptyResult>,
    override val onError: MsmCallback.MsmError?,
    override val showLoading: Boolean,
    override val loadingQueue: LoadingQueue,
    override val defaultErrorHandler: DefaultErrorHandler,
    private val token: String,
    private val license: String,
    private val passcode: String,
    override var baseUrl: String,
) : MsmRequest<EmptyResult>() {
    override val type:Class<EmptyResult> = EmptyResult::class.java

    override var urlEndpoint: String = "ValidatePasscode"



    override fun body(): ValidatePasscodeRequestBody {
        // The old-passcode slot is left empty and the update flag is true, so the given passcode
        // travels as the new passcode.
        return ValidatePasscodeRequestBody(
            token,
            transactionId,
            license,
            "",
            true,
            passcode
        )
    }

}
