/*
 * Builds a session-bound request that sends a new order for the user's personal quick phrases to
 * the ReorderPersonalQuickPhrases endpoint. A successful reply is parsed as a QuickPhrasesResult
 * and handed to onSuccess. This class only supplies the endpoint, the result class and the body,
 * which carries the token and the inherited transactionId.
 */
package com.tallera.secure67.networking.requests

import com.tallera.secure67.networking.base.RequestQueue
import com.tallera.secure67.networking.base.SessionableRequest
import com.tallera.secure67.networking.requestClasses.ReorderQuickPhraseRequestBody
import com.tallera.secure67.networking.responseClasses.QuickPhrasesResult
import com.tallera.secure67.networking.utils.MsmCallback

class ReorderPersonalQuickPhrase(
    override val onSuccess: MsmCallback.Success<QuickPhrasesResult>,
    override val onError: MsmCallback.MsmError?,
    override val requestQueue: RequestQueue,
    override val showLoading: Boolean,
    private val license: String,
    private val responseIds : List<Int>
) : SessionableRequest<QuickPhrasesResult>() {
    override var type: Class<QuickPhrasesResult> = QuickPhrasesResult::class.java
    override val urlEndpoint = "ReorderPersonalQuickPhrases"

    /**
     * The token is read from requestQueue each time body() runs, not when the object is built, and
     * responseIds keeps the caller's order.
     */
    override fun body() = ReorderQuickPhraseRequestBody(requestQueue.token.tokenValue(), transactionId, license, responseIds)
}
