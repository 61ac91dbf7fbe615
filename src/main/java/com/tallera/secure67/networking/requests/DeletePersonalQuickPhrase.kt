/*
 * Builds one session request to "DeletePersonalQuickPhrase" that sends the license and a single
 * responseId. Unlike the other requests here, it expects a QuickPhrasesResult, so onSuccess is
 * typed for that result.
 */
package com.tallera.secure67.networking.requests

import com.tallera.secure67.networking.base.RequestQueue
import com.tallera.secure67.networking.base.SessionableRequest
import com.tallera.secure67.networking.requestClasses.DeleteQuickPhraseRequestBody
import com.tallera.secure67.networking.responseClasses.QuickPhrasesResult
import com.tallera.secure67.networking.utils.MsmCallback

class DeletePersonalQuickPhrase(
    override val onSuccess: MsmCallback.Success<QuickPhrasesResult>,
    override val onError: MsmCallback.MsmError?,
    override val requestQueue: RequestQueue,
    override val showLoading: Boolean,

    private val license: String,
    private val responseId: Int
) : SessionableRequest<QuickPhrasesResult>() {
    override var type: Class<QuickPhrasesResult> = QuickPhrasesResult::class.java

    override val urlEndpoint: String = "DeletePersonalQuickPhrase"

    /**
     * responseId is the only id sent, and the token is read from the queue each time body() is
     * called.
     */
    override fun body() = DeleteQuickPhraseRequestBody(
        requestQueue.token.tokenValue(),
        transactionId,
        license,
        responseId
    )
}
