/*
 * Fetches one contact by id as a SessionableRequest, replying with GetContactResult. The body
 * carries the current session token, transactionId, license and contactId.
 */
package com.tallera.secure68.networking.requests

import com.tallera.secure68.networking.base.RequestQueue
import com.tallera.secure68.networking.base.SessionableRequest
import com.tallera.secure68.networking.requestClasses.ContactIdRequestBody
import com.tallera.secure68.networking.responseClasses.GetContactResult
import com.tallera.secure68.networking.utils.MsmCallback

class GetContact(
    override val onSuccess: MsmCallback.Success<GetContactResult>,
    override val onError: MsmCallback.MsmError?,
    override val requestQueue: RequestQueue,
    override val showLoading: Boolean,
    private val license: String,
    private val contactId: Int
) : SessionableRequest<GetContactResult>() {

    /**
     * Declared var, so the result class can be reassigned after construction. Whatever value it
     * holds when the reply is handled is the class used.
     */
    override var type: Class<GetContactResult> = GetContactResult::class.java

    override val urlEndpoint: String = "GetContact"

    override fun body() = ContactIdRequestBody(requestQueue.token.tokenValue(), transactionId, license, contactId)
}
