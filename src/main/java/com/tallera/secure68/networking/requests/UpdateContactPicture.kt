package com.tallera.secure68.networking.requests

import com.tallera.secure68.networking.base.RequestQueue
import com.tallera.secure68.networking.base.SessionableRequest
import com.tallera.secure68.networking.requestClasses.UpdateContactPictureRequestBody
import com.tallera.secure68.networking.responseClasses.EmptyResult
import com.tallera.secure68.networking.utils.MsmCallback

/**
 * Update picture of the contact.
 * @param license The license of the contact to update, e.g. "MY_LICENSE"
 * @param base64file The base64 encoded image to set as the contact picture, e.g. "jB12ljdfl2kakjsFja..."
 * */
class UpdateContactPicture(
    override val onSuccess: MsmCallback.Success<EmptyResult>,
    override val onError: MsmCallback.MsmError?,
    override val requestQueue: RequestQueue,
    override val showLoading: Boolean,
    private val license: String,
    private val base64file: String
) : SessionableRequest<EmptyResult>() {
    override var type: Class<EmptyResult> = EmptyResult::class.java

    override val urlEndpoint: String = "UpdateContactPicture"

    override fun body(): UpdateContactPictureRequestBody {
        // The token is read when the body is built, not at construction. Arguments are positional,
        // and license and base64file are both Strings, so a swapped order would still compile and
        // send the wrong data.
        return UpdateContactPictureRequestBody(
            requestQueue.token.tokenValue(),
            transactionId,
            license,
            base64file
        )
    }
}
