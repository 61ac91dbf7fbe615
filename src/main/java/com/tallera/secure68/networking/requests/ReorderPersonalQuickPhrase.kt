/*
 * Sends a new order for the user's personal quick phrases, given as a list of response IDs, and
 * expects a QuickPhrasesResult in reply. As a SessionableRequest it takes a RequestQueue from the
 * caller. body() reads the session token from that queue when it runs, so the token used is the
 * one the queue holds at send time.
 */
package com.tallera.secure68.networking.requests

import com.tallera.secure68.networking.base.RequestQueue
import com.tallera.secure68.networking.base.SessionableRequest
import com.tallera.secure68.networking.requestClasses.ReorderQuickPhraseRequestBody
import com.tallera.secure68.networking.responseClasses.QuickPhrasesResult
import com.tallera.secure68.networking.utils.MsmCallback

class ReorderPersonalQuickPhrase(
    override val onSuccess: MsmCallback.Success<QuickPhrasesResult>,
    override val onError: MsmCallback.MsmError?,
    override val requestQueue: RequestQueue,
    override val showLoading: Boolean,
    private val license: String,
    private val responseIds: List<Int>
) : SessionableRequest<QuickPhrasesResult>() {
    /**
     * type is a var initialised once here rather than a getter, so it can be reassigned later.
     */
    override var type: Class<QuickPhrasesResult> = QuickPhrasesResult::class.java
    override val urlEndpoint: String
        get() = "ReorderPersonalQuickPhrases"

    /**
     * responseIds is forwarded in its given list order, and an empty list is forwarded as is.
     */
    override fun body() : ReorderQuickPhraseRequestBody {
        return ReorderQuickPhraseRequestBody(
            token = requestQueue.token.tokenValue(),
            transactionId = transactionId,
            license = license,
            responseId = responseIds
        )
    }
}
