/*
 * Loads the system configuration. It extends MsmRequest directly and carries no session token, so
 * it can run before any session exists. The caller therefore supplies the error handler, loading
 * queue and base URL that a session-bound request would otherwise get elsewhere.
 */
package com.tallera.secure68.networking.requests

import com.tallera.common.networking.DefaultErrorHandler
import com.tallera.common.utils.LoadingQueue
import com.tallera.secure68.networking.base.MsmRequest
import com.tallera.secure68.networking.requestClasses.NoTokenLicenseRequestBody
import com.tallera.secure68.networking.responseClasses.GetSystemConfigResult
import com.tallera.secure68.networking.utils.MsmCallback

/**
 * baseUrl is a var constructor property, so the target host can be changed after the request is
 * created.
 */
class GetSystemConfig(
    override val onSuccess: MsmCallback.Success<GetSystemConfigResult>,
    override val onError: MsmCallback.MsmError?,
    override val defaultErrorHandler: DefaultErrorHandler,
    override val loadingQueue: LoadingQueue,
    override val showLoading: Boolean,
    private val license: String,
    override var baseUrl: String
) : MsmRequest<GetSystemConfigResult>() {

    override val urlEndpoint: String = "GetSystemConfiguration"

    /**
     * Only transactionId and license are sent, because this body type has no token field.
     */
    override fun body() = NoTokenLicenseRequestBody(transactionId, license)

    override val type: Class<GetSystemConfigResult> = GetSystemConfigResult::class.java
}
