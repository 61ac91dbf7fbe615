/*
 * Edits one personal quick phrase for a license and receives the phrase set back as a
 * QuickPhrasesResult. Unlike the other update requests here, its success callback gets a payload,
 * so the result type is not EmptyResult.
 */
package com.tallera.secure67.networking.requests

import com.tallera.secure67.networking.base.RequestQueue
import com.tallera.secure67.networking.base.SessionableRequest
import com.tallera.secure67.networking.requestClasses.UpdateQuickPhraseRequestBody
import com.tallera.secure67.networking.responseClasses.QuickPhrasesResult
import com.tallera.secure67.networking.utils.MsmCallback

class UpdatePersonalQuickPhrase(
    override val onSuccess: MsmCallback.Success<QuickPhrasesResult>,
    override val onError: MsmCallback.MsmError?,
    override val requestQueue: RequestQueue,
    override val showLoading: Boolean,
    private val license: String,
    private val responseId: Int,
    private val orderId: Int,
    private val text: String
) : SessionableRequest<QuickPhrasesResult>() {
    override val urlEndpoint: String
        get() = "UpdatePersonalQuickPhrase"

    /**
     * responseId, orderId and text are forwarded unchecked after the current token, transaction id
     * and license.
     */
    override fun body() = UpdateQuickPhraseRequestBody(
        requestQueue.token.tokenValue(),
        transactionId,
        license,
        responseId,
        orderId,
        text
    )

    override var type: Class<QuickPhrasesResult> = QuickPhrasesResult::class.java
}
