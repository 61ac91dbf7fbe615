/*
 * Builds a call to the "UpdateContactHighPrioritySound" endpoint with an integer sound value. The
 * sending, the transaction ID and the EmptyResult or error callbacks come from SessionableRequest.
 */
package com.tallera.secure68.networking.requests

import com.tallera.secure68.networking.base.RequestQueue
import com.tallera.secure68.networking.base.SessionableRequest
import com.tallera.secure68.networking.requestClasses.SoundRequestBody
import com.tallera.secure68.networking.responseClasses.EmptyResult
import com.tallera.secure68.networking.utils.MsmCallback

class UpdateContactHighPrioritySound(
    override val onSuccess: MsmCallback.Success<EmptyResult>,
    override val onError: MsmCallback.MsmError?,
    override val requestQueue: RequestQueue,
    override val showLoading: Boolean,
    private val license: String,
    private val sound: Int

    ) : SessionableRequest<EmptyResult>() {
    override var type: Class<EmptyResult> = EmptyResult::class.java
    override val urlEndpoint: String = "UpdateContactHighPrioritySound"
    /**
     * The sound is sent as the raw Int the caller passed. The token is read from requestQueue
     * whenever body() is called.
     */
    override fun body() = SoundRequestBody(
        token = requestQueue.token.tokenValue(),
        transactionId = transactionId,
        license = license,
        sound = sound
    )
}
