package com.tallera.secure68.networking.requests

import com.tallera.secure68.networking.base.RequestQueue
import com.tallera.secure68.networking.base.SessionableRequest
import com.tallera.secure68.networking.requestClasses.UpdateContactThemeRequestBody
import com.tallera.secure68.networking.responseClasses.EmptyResult
import com.tallera.secure68.networking.utils.MsmCallback

/**
 * Change the theme of the contact.
 * @param license The license of the contact to update, e.g. "MY_LICENSE"
 * @param color The color value to set, e.g. 3
 * @param light The value of the "light" theme variant, e.g. 1
 * */
class UpdateContactTheme(
    override val onSuccess: MsmCallback.Success<EmptyResult>,
    override val onError: MsmCallback.MsmError?,
    override val requestQueue: RequestQueue,
    override val showLoading: Boolean,
    private val license: String,
    private val color: Int,
    private val light: Int
) : SessionableRequest<EmptyResult>() {
    override var type: Class<EmptyResult> = EmptyResult::class.java

    override val urlEndpoint: String = "UpdateContactTheme"

    override fun body(): UpdateContactThemeRequestBody {
        // color and light are both Ints passed by position, e.g. 3 then 1. Swapping them compiles
        // but sets the wrong fields. The token is read here, when the body is built, not at
        // construction.
        return UpdateContactThemeRequestBody(
            requestQueue.token.tokenValue(),
            transactionId,
            license,
            color,
            light
        )
    }
}
