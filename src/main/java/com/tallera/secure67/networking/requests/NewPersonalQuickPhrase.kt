/*
 * Describes a session-bound call to the NewPersonalQuickPhrase endpoint whose reply is typed as
 * QuickPhrasesResult. The constructor only stores the callbacks, the queue and the phrase fields.
 * body() later combines them with the queue's current token and the inherited transactionId.
 */
package com.tallera.secure67.networking.requests

import com.tallera.secure67.networking.base.RequestQueue
import com.tallera.secure67.networking.base.SessionableRequest
import com.tallera.secure67.networking.requestClasses.NewQuickPhraseRequestBody
import com.tallera.secure67.networking.responseClasses.QuickPhrasesResult
import com.tallera.secure67.networking.utils.MsmCallback

/**
 * Add a personal quick phrase
 */
class NewPersonalQuickPhrase :
    SessionableRequest<QuickPhrasesResult> {

    override val onSuccess: MsmCallback.Success<QuickPhrasesResult>
    override val onError: MsmCallback.MsmError?
    override val requestQueue: RequestQueue
    override val showLoading: Boolean

    /**
     * Result class matching the success callback's type parameter; unlike the other overrides it
     * is a var.
     */
    override var type = QuickPhrasesResult::class.java

    override val urlEndpoint = "NewPersonalQuickPhrase"

    private val license: String
    private val orderId: Int
    private val text: String

    /**
     * @param license public key for this account
     * @param orderId order of the quick phrase
     * @param text content of the quick phrase
     */
    constructor(
        onSuccess: MsmCallback.Success<QuickPhrasesResult>,
        onError: MsmCallback.MsmError?,
        requestQueue: RequestQueue,
        showLoading: Boolean,
        license: String,
        orderId: Int,
        text: String
    ) : super() {
        this.onSuccess = onSuccess
        this.onError = onError
        this.requestQueue = requestQueue
        this.showLoading = showLoading
        this.license = license
        this.orderId = orderId
        this.text = text
    }

    /**
     * Builds a fresh body on every call, so the token is read from requestQueue at that moment
     * rather than captured when the request was created.
     */
    override fun body() = NewQuickPhraseRequestBody(
        token = requestQueue.token.tokenValue(),
        transactionId = transactionId,
        license = license,
        orderId = orderId,
        text = text
    )
}
