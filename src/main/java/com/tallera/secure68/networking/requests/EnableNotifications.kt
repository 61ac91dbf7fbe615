/*
 * Turns notifications back on through the EnableNotifications endpoint and expects an EmptyResult.
 * It is the counterpart of DisableNotifications and needs only the license beyond the usual
 * callbacks and queue.
 */
package com.tallera.secure68.networking.requests

import com.tallera.secure68.networking.base.RequestQueue
import com.tallera.secure68.networking.base.SessionableRequest
import com.tallera.secure68.networking.requestClasses.LicenseRequestBody
import com.tallera.secure68.networking.responseClasses.EmptyResult
import com.tallera.secure68.networking.utils.MsmCallback

class EnableNotifications(
    override val onSuccess: MsmCallback.Success<EmptyResult>,
    override val onError: MsmCallback.MsmError?,
    override val requestQueue: RequestQueue,
    override val showLoading: Boolean,
    private val license: String
) : SessionableRequest<EmptyResult>() {
    override val type: Class<EmptyResult> get() = EmptyResult::class.java
    override val urlEndpoint: String get() = "EnableNotifications"

    override fun body(): LicenseRequestBody {
        // The body holds only the token, transactionId and license, so no time window or away
        // message is sent.
        return LicenseRequestBody(
            requestQueue.token.tokenValue(),
            transactionId,
            license
        )
    }

}
