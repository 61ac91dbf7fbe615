/*
 * Sends a new notification interval, in seconds, for a license through SessionableRequest and
 * expects an EmptyResult back.
 */
package com.tallera.secure67.networking.requests

import com.tallera.secure67.networking.base.RequestQueue
import com.tallera.secure67.networking.base.SessionableRequest
import com.tallera.secure67.networking.requestClasses.UpdateNotificationIntervalRequestBody
import com.tallera.secure67.networking.responseClasses.EmptyResult
import com.tallera.secure67.networking.utils.MsmCallback

class UpdateNotificationInterval(
    override val onSuccess: MsmCallback.Success<EmptyResult>,
    override val onError: MsmCallback.MsmError?,
    override val requestQueue: RequestQueue,
    override val showLoading: Boolean,
    private val license: String,
    private val intervalSeconds: Int
) : SessionableRequest<EmptyResult>() {
    /**
     * Routes to the contact interval endpoint, whose name differs from this class name.
     */
    override val urlEndpoint: String
        get() = "UpdateContactIntervalSeconds"

    /**
     * The interval is passed on unchecked, so zero or negative values reach the server as given.
     */
    override fun body() = UpdateNotificationIntervalRequestBody(
        requestQueue.token.tokenValue(),
        transactionId,
        license,
        intervalSeconds
    )

    override var type: Class<EmptyResult> = EmptyResult::class.java

}
