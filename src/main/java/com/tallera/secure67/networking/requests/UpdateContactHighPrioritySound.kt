/*
 * Sends the chosen high-priority sound to the UpdateContactHighPrioritySound endpoint, and an
 * EmptyResult is expected on success. The sound travels as an Int inside a SoundRequestBody,
 * together with the current token, the inherited transactionId and the license.
 */
package com.tallera.secure67.networking.requests

import com.tallera.secure67.networking.base.RequestQueue
import com.tallera.secure67.networking.base.SessionableRequest
import com.tallera.secure67.networking.requestClasses.SoundRequestBody
import com.tallera.secure67.networking.responseClasses.EmptyResult
import com.tallera.secure67.networking.utils.MsmCallback

class UpdateContactHighPrioritySound(
        override val onSuccess: MsmCallback.Success<EmptyResult>,
        override val onError: MsmCallback.MsmError?,
        override val requestQueue: RequestQueue,
        override val showLoading: Boolean,
        private val license: String,
        private val sound: Int
) : SessionableRequest<EmptyResult>() {
    override var type: Class<EmptyResult> = EmptyResult::class.java
    override val urlEndpoint = "UpdateContactHighPrioritySound"

    /**
     * The sound value is passed on unchanged, with no range check in this class.
     */
    override fun body() = SoundRequestBody(requestQueue.token.tokenValue(), transactionId, license, sound)
}
