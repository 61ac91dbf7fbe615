/*
 * Defines the session-bound request to the "GetContacts" endpoint, whose reply is parsed as
 * GetContactsResult. The base class gets the endpoint, the result type and a body built on demand.
 */
package com.tallera.secure67.networking.requests

import com.tallera.secure67.networking.base.RequestQueue
import com.tallera.secure67.networking.base.SessionableRequest
import com.tallera.secure67.networking.requestClasses.GetContactsRequestBody
import com.tallera.secure67.networking.responseClasses.GetContactsResult
import com.tallera.secure67.networking.utils.MsmCallback

class GetContacts(
    override val onSuccess: MsmCallback.Success<GetContactsResult>,
    override val onError: MsmCallback.MsmError?,
    override val requestQueue: RequestQueue,
    override val showLoading: Boolean,
    private val license: String,
    private val contactsVersion: Int
) : SessionableRequest<GetContactsResult>() {
    override var type = GetContactsResult::class.java
    override val urlEndpoint = "GetContacts"

    /**
     * Sends the current token, the inherited transactionId, the license and the caller's
     * contactsVersion, in the order GetContactsRequestBody expects them.
     */
    override fun body():GetContactsRequestBody = GetContactsRequestBody(
        requestQueue.token.tokenValue(),
        transactionId,
        license,
        contactsVersion
    )

}
