/*
 * Builds a session request that sends a list of contact ids plus the license to the
 * AddContactToUserCircle endpoint and expects an empty result. The overrides fill in what the
 * SessionableRequest base declares, and the base supplies transactionId.
 */
package com.tallera.secure68.networking.requests

import com.tallera.secure68.networking.base.RequestQueue
import com.tallera.secure68.networking.base.SessionableRequest
import com.tallera.secure68.networking.requestClasses.ContactIdsRequestBody
import com.tallera.secure68.networking.responseClasses.EmptyResult
import com.tallera.secure68.networking.utils.MsmCallback

class AddContactToUserCircle(
    override val onSuccess: MsmCallback.Success<EmptyResult>,
    override val onError: MsmCallback.MsmError?,
    override val requestQueue: RequestQueue,
    override val showLoading: Boolean,
    private val license: String,
    private val contactIds: List<Int>
): SessionableRequest<EmptyResult>() {
    /**
     * Class object handed to the base, matching the EmptyResult type argument.
     */
    override var type = EmptyResult::class.java
    override val urlEndpoint = "AddContactToUserCircle"
    /**
     * The token is read from the queue each time body() runs, so the body carries the queue's
     * current token value.
     */
    override fun body() = ContactIdsRequestBody(
        token = requestQueue.token.tokenValue(),
        transactionId = transactionId,
        license = license,
        contactIds = contactIds
    )
}
