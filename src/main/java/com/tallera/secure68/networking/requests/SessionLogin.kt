/*
 * Logs in by exchanging an existing session token and a license for a LoginResult. The class
 * carries the LoginRequest annotation. Its body contains only the session token, the transaction
 * id and the license, with no request-queue token. A secondary constructor accepts a RequestQueue
 * and takes the error handler, loading queue and base URL from it, so callers need not pass those
 * three separately.
 */
package com.tallera.secure68.networking.requests

import com.tallera.common.networking.DefaultErrorHandler
import com.tallera.common.utils.LoadingQueue
import com.tallera.secure68.networking.base.MsmRequest
import com.tallera.secure68.networking.base.RequestQueue
import com.tallera.secure68.networking.requestClasses.SessionTokenLicenseRequestBody
import com.tallera.secure68.networking.responseClasses.LoginResult
import com.tallera.secure68.networking.utils.LoginRequest
import com.tallera.secure68.networking.utils.MsmCallback

@LoginRequest
class SessionLogin (
    override val onSuccess: MsmCallback.Success<LoginResult>,
    override val onError: MsmCallback.MsmError?,
    override val defaultErrorHandler: DefaultErrorHandler,
    override val loadingQueue: LoadingQueue,
    override val showLoading: Boolean,
    private val license: String,
    private val sessionToken: String,
    override var baseUrl: String,
) : MsmRequest<LoginResult>() {
    override val type: Class<LoginResult>
        get() = LoginResult::class.java
    override val urlEndpoint: String
        get() = "SessionLogin"

    override fun body() : SessionTokenLicenseRequestBody {
        return SessionTokenLicenseRequestBody(
            sessionToken = sessionToken,
            transactionId = transactionId,
            license = license,
        )
    }

    /**
     * The arguments are forwarded in the primary constructor's order. The queue's baseUrl string
     * is read once here, so later changes to requestQueue.baseUrl don't reach this request.
     */
    constructor (
        onSuccess: MsmCallback.Success<LoginResult>,
        onError: MsmCallback.MsmError?,
        requestQueue: RequestQueue,
        showLoading: Boolean,
        license: String,
        sessionToken: String
    ) : this(
        onSuccess,
        onError,
        requestQueue.defaultErrorHandler,
        requestQueue.loadingQueue,
        showLoading,
        license,
        sessionToken,
        requestQueue.baseUrl
    )
}
