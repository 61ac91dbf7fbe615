/*
 * Adds a personal quick phrase by sending its text and order id with the session token and
 * license, and parses the reply as QuickPhrasesResult.
 */
package com.tallera.secure68.networking.requests

import com.tallera.secure68.networking.base.RequestQueue
import com.tallera.secure68.networking.base.SessionableRequest
import com.tallera.secure68.networking.requestClasses.NewQuickPhraseRequestBody
import com.tallera.secure68.networking.responseClasses.QuickPhrasesResult
import com.tallera.secure68.networking.utils.MsmCallback

class NewPersonalQuickPhrase(
    override val onSuccess: MsmCallback.Success<QuickPhrasesResult>,
    override val onError: MsmCallback.MsmError?,
    override val requestQueue: RequestQueue,
    override val showLoading: Boolean,
    private val license:String,
    private val orderId:Int,
    private val text:String
):SessionableRequest<QuickPhrasesResult>(){
    /**
     * The text is sent unchanged, with no escape-character replacement, unlike the subject and
     * message in NewThread.
     */
    override fun body(): NewQuickPhraseRequestBody = NewQuickPhraseRequestBody(requestQueue.token.tokenValue(),transactionId,license,orderId,text)
    override val urlEndpoint: String
        get() = "NewPersonalQuickPhrase"
    override var type: Class<QuickPhrasesResult> = QuickPhrasesResult::class.java
}
