/*
 * Asks the server, at the UnassignDevice endpoint, to unassign this device for the given license,
 * using the session token held by the RequestQueue. The body contains only that token, the
 * transaction id and the license, read when body() runs.
 */
package com.tallera.secure68.networking.requests

import com.tallera.secure68.networking.base.RequestQueue
import com.tallera.secure68.networking.base.SessionableRequest
import com.tallera.secure68.networking.requestClasses.LicenseRequestBody
import com.tallera.secure68.networking.responseClasses.EmptyResult
import com.tallera.secure68.networking.utils.MsmCallback

class UnassignSharedDevice(
    override val onSuccess: MsmCallback.Success<EmptyResult>,
    override val onError: MsmCallback.MsmError?,
    override val requestQueue: RequestQueue,
    override val showLoading: Boolean,
    private val license: String
) : SessionableRequest<EmptyResult>(){
    override var type: Class<EmptyResult> = EmptyResult::class.java
    override val urlEndpoint: String
        get() = "UnassignDevice"
    /**
     * The arguments are positional, so their order must match LicenseRequestBody's constructor:
     * token, transaction id, license.
     */
    override fun body(): LicenseRequestBody {
        return LicenseRequestBody(
            requestQueue.token.tokenValue(),
            transactionId,
            license
        )
    }
}
