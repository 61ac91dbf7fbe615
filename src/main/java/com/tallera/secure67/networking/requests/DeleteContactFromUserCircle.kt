/*
 * Builds one session request to "DeleteContactFromUserCircle" that sends the license and contact
 * ids in the same ContactIdsRequestBody that AddContactToUserCircle uses, and expects EmptyResult.
 */
package com.tallera.secure67.networking.requests

import com.tallera.secure67.networking.base.RequestQueue
import com.tallera.secure67.networking.base.SessionableRequest
import com.tallera.secure67.networking.requestClasses.ContactIdsRequestBody
import com.tallera.secure67.networking.responseClasses.EmptyResult
import com.tallera.secure67.networking.utils.MsmCallback

class DeleteContactFromUserCircle(
    override val onSuccess: MsmCallback.Success<EmptyResult>,
    override val onError: MsmCallback.MsmError?,
    override val requestQueue: RequestQueue,
    override val showLoading: Boolean,

    private val license: String,
    private val contactIds: List<Int>
) : SessionableRequest<EmptyResult>() {
    override var type: Class<EmptyResult> = EmptyResult::class.java

    /**
     * Declared as a var with an inferred String type, so this endpoint name can be reassigned
     * after construction, unlike the val endpoint in AddContactToUserCircle.
     */
    override var urlEndpoint = "DeleteContactFromUserCircle"

    override fun body() = ContactIdsRequestBody(
        requestQueue.token.tokenValue(),
        transactionId,
        license,
        contactIds
    )
}
