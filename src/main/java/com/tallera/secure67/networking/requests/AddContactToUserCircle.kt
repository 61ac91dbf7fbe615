/*
 * Builds one session request to the "AddContactToUserCircle" endpoint, with EmptyResult as its
 * result class and a body made from the queue's token, the inherited transactionId, the license
 * and the contact ids.
 */
package com.tallera.secure67.networking.requests

import com.tallera.secure67.networking.base.RequestQueue
import com.tallera.secure67.networking.base.SessionableRequest
import com.tallera.secure67.networking.requestClasses.ContactIdsRequestBody
import com.tallera.secure67.networking.responseClasses.EmptyResult
import com.tallera.secure67.networking.utils.MsmCallback

class AddContactToUserCircle(
    override val onSuccess: MsmCallback.Success<EmptyResult>,
    override val onError: MsmCallback.MsmError?,
    override val requestQueue: RequestQueue,
    override val showLoading: Boolean,

    private val license: String,
    private val contactIds: List<Int>
) : SessionableRequest<EmptyResult>() {
    override var type: Class<EmptyResult> = EmptyResult::class.java

    override val urlEndpoint: String = "AddContactToUserCircle"

    /**
     * The token value is read from the queue on every body() call, not when the request is
     * constructed.
     */
    override fun body() = ContactIdsRequestBody(
        requestQueue.token.tokenValue(),
        transactionId,
        license,
        contactIds
    )
}
