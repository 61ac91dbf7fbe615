/*
 * Uploads a contact picture for a license as a base64 string through the session-bound machinery
 * of SessionableRequest. The class supplies only the endpoint, the body and the result type, and
 * success yields an EmptyResult.
 */
package com.tallera.secure67.networking.requests

import com.tallera.secure67.networking.base.RequestQueue
import com.tallera.secure67.networking.base.SessionableRequest
import com.tallera.secure67.networking.requestClasses.UpdateContactPictureRequestBody
import com.tallera.secure67.networking.responseClasses.EmptyResult
import com.tallera.secure67.networking.utils.MsmCallback

class UpdateContactPicture(
    override val onSuccess: MsmCallback.Success<EmptyResult>,
    override val onError: MsmCallback.MsmError?,
    override val requestQueue: RequestQueue,
    override val showLoading: Boolean,
    private val license: String,
    private val base64file: String
) : SessionableRequest<EmptyResult>() {

    override val urlEndpoint: String
        get() = "UpdateContactPicture"

    /**
     * The token is read from the queue each time the body is built, not captured at construction.
     */
    override fun body() = UpdateContactPictureRequestBody(
        requestQueue.token.tokenValue(),
        transactionId,
        license,
        base64file
    )

    override var type: Class<EmptyResult> = EmptyResult::class.java

}
