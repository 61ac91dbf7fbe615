/*
 * Sends a new contact phone number to the server, and an EmptyResult is expected on success. Its
 * UpdatePhoneRequestBody holds the queue's current token, the inherited transactionId, the license
 * and the number, which is kept as a String.
 */
package com.tallera.secure67.networking.requests

import com.tallera.secure67.networking.base.RequestQueue
import com.tallera.secure67.networking.base.SessionableRequest
import com.tallera.secure67.networking.requestClasses.UpdatePhoneRequestBody
import com.tallera.secure67.networking.responseClasses.EmptyResult
import com.tallera.secure67.networking.utils.MsmCallback

class UpdateContactPhone(
        override val onSuccess: MsmCallback.Success<EmptyResult>,
        override val onError: MsmCallback.MsmError?,
        override val requestQueue: RequestQueue,
        override val showLoading: Boolean,
        private val license: String,
        private val phoneNumber: String
) : SessionableRequest<EmptyResult>() {
    override var type: Class<EmptyResult> = EmptyResult::class.java
    /**
     * The endpoint string is UpdateContactPhoneNumber, which differs from the class name.
     */
    override val urlEndpoint = "UpdateContactPhoneNumber"

    /**
     * phoneNumber is passed through without any formatting or checks.
     */
    override fun body() = UpdatePhoneRequestBody(requestQueue.token.tokenValue(), transactionId, license, phoneNumber)
}
