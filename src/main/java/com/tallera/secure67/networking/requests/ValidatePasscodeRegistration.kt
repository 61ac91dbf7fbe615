/*
 * Registers a passcode by calling the same endpoint as ValidatePasscode. It extends MsmRequest
 * directly and takes the token, base URL, loading queue and error handler as arguments instead of
 * a RequestQueue.
 */
package com.tallera.secure67.networking.requests

import com.tallera.common.networking.DefaultErrorHandler
import com.tallera.common.utils.LoadingQueue
import com.tallera.secure67.networking.base.MsmRequest
import com.tallera.secure67.networking.requestClasses.ValidatePasscodeRequestBody
import com.tallera.secure67.networking.responseClasses.EmptyResult
import com.tallera.secure67.networking.utils.MsmCallback

class ValidatePasscodeRegistration(
    override val onSuccess: MsmCallback.Success<EmptyResult>,
    override val onError: MsmCallback.MsmError?,
    override val showLoading: Boolean,
    override val loadingQueue: LoadingQueue,
    override val defaultErrorHandler: DefaultErrorHandler,
    private val token: String,
    private val license: String,
    private val passcode: String,
    override var baseUrl: String
) : MsmRequest<EmptyResult>() {
    override var urlEndpoint: String = "ValidatePasscode"

    /**
     * The caller's passcode goes only into the new-passcode field, with updatePasscode forced to
     * true. The current-passcode field is sent blank.
     */
    override fun body() = ValidatePasscodeRequestBody(
        token,
        transactionId,
        license,
        "",
        updatePasscode = true,
        newPasscode = passcode
    )

    override val type: Class<EmptyResult> = EmptyResult::class.java
}
