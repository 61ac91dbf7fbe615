package com.tallera.secure68.networking.requests

import com.tallera.secure68.networking.base.RequestQueue
import com.tallera.secure68.networking.base.SessionableRequest
import com.tallera.secure68.networking.requestClasses.UpdateNotificationIntervalRequestBody
import com.tallera.secure68.networking.responseClasses.EmptyResult
import com.tallera.secure68.networking.utils.MsmCallback

/**
 * Change the notification interval of the contact.
 * @param license The license of the contact to update, e.g. "MY_LICENSE"
 * @param intervalSeconds The number of seconds between notifications, e.g. 60
 * */
class UpdateNotificationInterval(
    override val onSuccess: MsmCallback.Success<EmptyResult>,
    override val onError: MsmCallback.MsmError?,
    override val requestQueue: RequestQueue,
    override val showLoading: Boolean,
    private val license: String,
    private val intervalSeconds: Int
) : SessionableRequest<EmptyResult>() {
    override var type: Class<EmptyResult> = EmptyResult::class.java

    /**
     * The endpoint name differs from the class name; the server path is
     * "UpdateContactIntervalSeconds".
     */
    override val urlEndpoint: String = "UpdateContactIntervalSeconds"

    override fun body(): UpdateNotificationIntervalRequestBody {
        // intervalSeconds is sent unchanged, e.g. 60 for one minute. No range check happens here,
        // so zero or negative values go out as given.
        return UpdateNotificationIntervalRequestBody(
            requestQueue.token.tokenValue(),
            transactionId,
            license,
            intervalSeconds
        )
    }
}
