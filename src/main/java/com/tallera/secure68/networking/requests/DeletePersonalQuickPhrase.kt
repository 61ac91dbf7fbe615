/*
 * Builds a session request that names one personal quick phrase by responseId and sends it to the
 * DeletePersonalQuickPhrase endpoint. Unlike the empty-result requests, it is typed to
 * QuickPhrasesResult, so onSuccess receives that type.
 */
package com.tallera.secure68.networking.requests

import com.tallera.secure68.networking.base.RequestQueue
import com.tallera.secure68.networking.base.SessionableRequest
import com.tallera.secure68.networking.requestClasses.DeleteQuickPhraseRequestBody
import com.tallera.secure68.networking.responseClasses.QuickPhrasesResult
import com.tallera.secure68.networking.utils.MsmCallback

class DeletePersonalQuickPhrase(
    override val onSuccess: MsmCallback.Success<QuickPhrasesResult>,
    override val onError: MsmCallback.MsmError?,
    override val requestQueue: RequestQueue,
    override val showLoading: Boolean,
    private val license: String,
    private val responseId: Int
): SessionableRequest<QuickPhrasesResult>() {
    /**
     * Must stay in step with the QuickPhrasesResult type argument and the onSuccess callback type.
     */
    override var type = QuickPhrasesResult::class.java
    override val urlEndpoint = "DeletePersonalQuickPhrase"

    /**
     * Only responseId identifies the phrase; the token is read from the queue when body() runs.
     */
    override fun body() = DeleteQuickPhraseRequestBody(
        token = requestQueue.token.tokenValue(),
        transactionId = transactionId,
        license = license,
        responseId = responseId
    )
}
