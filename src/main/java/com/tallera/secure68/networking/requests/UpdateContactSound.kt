package com.tallera.secure68.networking.requests

import com.tallera.secure68.networking.base.RequestQueue
import com.tallera.secure68.networking.base.SessionableRequest
import com.tallera.secure68.networking.requestClasses.SoundRequestBody
import com.tallera.secure68.networking.responseClasses.EmptyResult
import com.tallera.secure68.networking.utils.MsmCallback

/**
 * Update a contact's message notify sound.
 * @param license The license of the contact to update, e.g. "MY_LICENSE"
 * @param sound The Notification Id to look for and set
 * */
class UpdateContactSound(
    override val onSuccess: MsmCallback.Success<EmptyResult>,
    override val onError: MsmCallback.MsmError?,
    override val requestQueue: RequestQueue,
    override val showLoading: Boolean,
    private val license: String,
    private val sound: Int
) : SessionableRequest<EmptyResult>() {
    override var type: Class<EmptyResult> = EmptyResult::class.java

    override val urlEndpoint: String = "UpdateContactSound"

    override fun body(): SoundRequestBody {
        // The token and transaction id are fetched each time the body is built. The order must
        // match SoundRequestBody's constructor, and sound goes through as the raw Int id the
        // caller gave.
        return SoundRequestBody(
            requestQueue.token.tokenValue(),
            transactionId,
            license,
            sound
        )
    }

}
