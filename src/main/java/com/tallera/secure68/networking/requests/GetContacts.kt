/*
 * Fetches the contact list as a SessionableRequest, sending the caller's contactsVersion along
 * with the license and the session token.
 */
package com.tallera.secure68.networking.requests

import com.tallera.secure68.networking.base.RequestQueue
import com.tallera.secure68.networking.base.SessionableRequest
import com.tallera.secure68.networking.requestClasses.GetContactsRequestBody
import com.tallera.secure68.networking.responseClasses.GetContactsResult
import com.tallera.secure68.networking.utils.MsmCallback

class GetContacts(
    override val onSuccess: MsmCallback.Success<GetContactsResult>,
    override val onError: MsmCallback.MsmError?,
    override val requestQueue: RequestQueue,
    override val showLoading: Boolean,
    private val license: String,
    private val contactsVersion: Int
) : SessionableRequest<GetContactsResult>() {

    /**
     * Declared var, so the result class can be swapped after construction.
     */
    override var type: Class<GetContactsResult> = GetContactsResult::class.java

    override val urlEndpoint: String = "GetContacts"

    /**
     * contactsVersion is sent as given, with no check on its range or sign.
     */
    override fun body() = GetContactsRequestBody(requestQueue.token.tokenValue(), transactionId, license, contactsVersion)
}
