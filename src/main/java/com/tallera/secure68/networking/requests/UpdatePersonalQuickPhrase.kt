package com.tallera.secure68.networking.requests

import com.tallera.secure68.networking.base.RequestQueue
import com.tallera.secure68.networking.base.SessionableRequest
import com.tallera.secure68.networking.requestClasses.UpdateQuickPhraseRequestBody
import com.tallera.secure68.networking.responseClasses.QuickPhrasesResult
import com.tallera.secure68.networking.utils.MsmCallback

/**
 * This it used to update the personal quick phrase with the specified response id
 * @param responseId the id of the quick phrase in the database, e.g. 67
 * @param text the text of the quick phrase, e.g. "ciao"
 * @param license The contact to update the data of, e.g."MY_LICENSE"
 * @param orderId the relative position in the UI list, e.g. 3
 * */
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
    /**
     * Unlike the other contact updates, the reply is parsed as QuickPhrasesResult, so onSuccess
     * receives quick phrase data instead of an EmptyResult.
     */
    override var type: Class<QuickPhrasesResult> = QuickPhrasesResult::class.java

    override val urlEndpoint: String = "UpdatePersonalQuickPhrase"

    override fun body(): UpdateQuickPhraseRequestBody {
        // responseId and orderId are both Ints passed by position, e.g. 67 then 3. Swapping them
        // compiles but targets the wrong phrase or position.
        return UpdateQuickPhraseRequestBody(
            requestQueue.token.tokenValue(),
            transactionId,
            license,
            responseId,
            orderId,
            text
        )
    }
}
