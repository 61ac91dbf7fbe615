/*
 * Builds one session request to "DeleteContactPicture" whose body holds only the token,
 * transactionId and license, with no picture or contact id, and expects EmptyResult.
 */
package com.tallera.secure67.networking.requests

import com.tallera.secure67.networking.base.RequestQueue
import com.tallera.secure67.networking.base.SessionableRequest
import com.tallera.secure67.networking.requestClasses.LicenseRequestBody
import com.tallera.secure67.networking.responseClasses.EmptyResult
import com.tallera.secure67.networking.utils.MsmCallback

class DeleteContactPicture(
    override val onSuccess: MsmCallback.Success<EmptyResult>,
    override val onError: MsmCallback.MsmError?,
    override val requestQueue: RequestQueue,
    override val showLoading: Boolean,

    private val license: String
) : SessionableRequest<EmptyResult>() {
    override var type: Class<EmptyResult> = EmptyResult::class.java

    override val urlEndpoint: String = "DeleteContactPicture"

    /**
     * The token value is taken from the queue when body() is called, so a token that changes after
     * construction is still picked up if body() runs later.
     */
    override fun body() = LicenseRequestBody(
        requestQueue.token.tokenValue(),
        transactionId,
        license
    )
}
