/*
 * Fetches a contact's picture for a given picture version. Unlike most of its peers, it requires a
 * non-null onError. It also sets a per-contact tag of at most 23 characters: contactId 42 keeps
 * the whole 18-character prefix, giving a 20-character tag, while 1234567 keeps only
 * "GetContactPictur" plus the id, giving exactly 23. An Int prints at most 11 characters, so take
 * never receives a negative count.
 */
package com.tallera.secure68.networking.requests

import com.tallera.secure68.networking.base.RequestQueue
import com.tallera.secure68.networking.base.SessionableRequest
import com.tallera.secure68.networking.requestClasses.GetContactPictureRequestBody
import com.tallera.secure68.networking.responseClasses.GetContactPictureResult
import com.tallera.secure68.networking.utils.MsmCallback

class GetContactPicture(
    override val onSuccess: MsmCallback.Success<GetContactPictureResult>,
    override val onError: MsmCallback.MsmError,
    override val requestQueue: RequestQueue,
    override val showLoading: Boolean,
    private val license: String,
    private val contactId: Int,
    private val pictureVersion: Int
) : SessionableRequest<GetContactPictureResult>() {

    override val type: Class<GetContactPictureResult> = GetContactPictureResult::class.java

    override val urlEndpoint: String = "GetContactPicture"

    // Prefix is shortened so the whole tag stays within 23 characters
    override var tag: String = "GetContactPicture-".take(23 - contactId.toString().length) + contactId

    /**
     * pictureVersion is passed through unchanged after contactId.
     */
    override fun body() = GetContactPictureRequestBody(requestQueue.token.tokenValue(), transactionId, license, contactId, pictureVersion)
}
