/*
 * Sets a contact's notification sound for a license, sent as an integer code through
 * SessionableRequest.
 */
package com.tallera.secure67.networking.requests

import com.tallera.secure67.networking.base.RequestQueue
import com.tallera.secure67.networking.base.SessionableRequest
import com.tallera.secure67.networking.requestClasses.SoundRequestBody
import com.tallera.secure67.networking.responseClasses.EmptyResult
import com.tallera.secure67.networking.utils.MsmCallback

class UpdateContactSound(
    override val onSuccess: MsmCallback.Success<EmptyResult>,
    override val onError: MsmCallback.MsmError?,
    override val requestQueue: RequestQueue,
    override val showLoading: Boolean,
    private val license: String,
    private val sound: Int
) : SessionableRequest<EmptyResult>() {
    override val urlEndpoint: String
        get() = "UpdateContactSound"

    /**
     * Body fields are the token, transaction id, license and sound, in that order. The token is
     * fetched from the queue when the body is built.
     */
    override fun body() = SoundRequestBody(
        requestQueue.token.tokenValue(),
        transactionId,
        license,
        sound
    )

    /**
     * No payload comes back, so the response maps to EmptyResult.
     */
    override var type: Class<EmptyResult> = EmptyResult::class.java

}
