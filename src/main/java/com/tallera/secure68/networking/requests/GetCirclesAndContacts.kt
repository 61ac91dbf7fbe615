/*
 * Requests the circles and contacts for one license through SessionableRequest, with no other
 * parameters. The result type is inferred from the class literal.
 */
package com.tallera.secure68.networking.requests

import com.tallera.secure68.networking.base.RequestQueue
import com.tallera.secure68.networking.base.SessionableRequest
import com.tallera.secure68.networking.requestClasses.LicenseRequestBody
import com.tallera.secure68.networking.responseClasses.GetCirclesAndContactsResult
import com.tallera.secure68.networking.utils.MsmCallback

class GetCirclesAndContacts(
    override val onSuccess: MsmCallback.Success<GetCirclesAndContactsResult>,
    override val onError: MsmCallback.MsmError?,
    override val requestQueue: RequestQueue,
    override val showLoading: Boolean,
    private val license: String
) : SessionableRequest<GetCirclesAndContactsResult>() {

    override val type = GetCirclesAndContactsResult::class.java

    override val urlEndpoint = "GetCirclesAndContacts"

    /**
     * The token is read from the request queue at call time and sent with the inherited
     * transactionId and the license.
     */
    override fun body() = LicenseRequestBody(requestQueue.token.tokenValue(), transactionId, license)
}
