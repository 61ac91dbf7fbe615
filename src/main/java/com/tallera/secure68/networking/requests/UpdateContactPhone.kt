package com.tallera.secure68.networking.requests

import com.tallera.secure68.networking.base.RequestQueue
import com.tallera.secure68.networking.base.SessionableRequest
import com.tallera.secure68.networking.requestClasses.UpdatePhoneRequestBody
import com.tallera.secure68.networking.responseClasses.EmptyResult
import com.tallera.secure68.networking.utils.MsmCallback

/**
 * Update the phone number associated to the contact.
 * @param license The license of the contact to update, e.g. "MY_LICENSE"
 * @param phoneNumber The phone number to associate to the given contact and change in the database, e.g. "+1234567890"
 * */
class UpdateContactPhone(
    override val onSuccess: MsmCallback.Success<EmptyResult>,
    override val onError: MsmCallback.MsmError?,
    override val requestQueue: RequestQueue,
    override val showLoading: Boolean,
    private val license: String,
    private val phoneNumber: String
) : SessionableRequest<EmptyResult>() {
    /**
     * The reply is mapped to EmptyResult, as in the other contact updates except
     * UpdatePersonalQuickPhrase.
     */
    override var type: Class<EmptyResult> = EmptyResult::class.java

    /**
     * The endpoint name differs from the class name; the server path is
     * "UpdateContactPhoneNumber".
     */
    override val urlEndpoint: String = "UpdateContactPhoneNumber"

    override fun body(): UpdatePhoneRequestBody {
        // Arguments are positional, and license and phoneNumber are both Strings, so swapping them
        // still compiles. The token is read when the body is built, not when this request is
        // created.
        return UpdatePhoneRequestBody(
            requestQueue.token.tokenValue(),
            transactionId,
            license,
            phoneNumber
        )
    }

}
