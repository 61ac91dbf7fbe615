/*
 * Builds the session-bound request that asks the "GetContactPicture" endpoint for one contact's
 * picture and parses the reply as GetContactPictureResult. With contact id 123456, the prefix is
 * cut to 17 characters, which gives the tag "GetContactPicture123456" at exactly 23 characters.
 */
package com.tallera.secure67.networking.requests

import com.tallera.secure67.networking.base.RequestQueue
import com.tallera.secure67.networking.base.SessionableRequest
import com.tallera.secure67.networking.requestClasses.GetContactPictureRequestBody
import com.tallera.secure67.networking.responseClasses.GetContactPictureResult
import com.tallera.secure67.networking.utils.MsmCallback

class GetContactPicture(
    override val onSuccess: MsmCallback.Success<GetContactPictureResult>,
    override val onError: MsmCallback.MsmError,
    override val requestQueue: RequestQueue,
    override val showLoading: Boolean,
    private val license: String,
    private val contactId: Int,
    private val pictureVersion: Int
) : SessionableRequest<GetContactPictureResult>() {
    override val type = GetContactPictureResult::class.java
    override val urlEndpoint = "GetContactPicture"
    // Prefix is shortened so the whole tag, contact id included, stays within 23 characters
    override var tag = "GetContactPicture-".take(23 - contactId.toString().length) + contactId

    /**
     * The token value is fetched each time body() runs rather than stored when the request is
     * created, and pictureVersion is passed through unchanged.
     */
    override fun body() = GetContactPictureRequestBody(
        requestQueue.token.tokenValue(),
        transactionId,
        license,
        contactId,
        pictureVersion

    )
}
