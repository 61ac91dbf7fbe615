/*
 * Retrieves login information for a license as a SessionableRequest, reading the reply into
 * LoginResult. The body holds only the session token, transactionId and license.
 */
package com.tallera.secure68.networking.requests

import com.tallera.secure68.networking.base.RequestQueue
import com.tallera.secure68.networking.base.SessionableRequest
import com.tallera.secure68.networking.requestClasses.SessionTokenLicenseRequestBody
import com.tallera.secure68.networking.responseClasses.LoginResult
import com.tallera.secure68.networking.utils.MsmCallback

class GetLoginInfo(
    override val onSuccess: MsmCallback.Success<LoginResult>,
    override val onError: MsmCallback.MsmError?,
    override val requestQueue: RequestQueue,
    override val showLoading: Boolean,
    private val license: String
) : SessionableRequest<LoginResult>() {

    override val type: Class<LoginResult> = LoginResult::class.java

    override val urlEndpoint: String = "GetLoginInfo"

    /**
     * The return type is stated explicitly. The body is rebuilt on each call, so it picks up
     * whatever token the queue holds at that moment.
     */
    override fun body(): SessionTokenLicenseRequestBody = SessionTokenLicenseRequestBody(
        requestQueue.token.tokenValue(),
        transactionId,
        license
    )
}
