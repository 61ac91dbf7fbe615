/*
 * Describes the session-bound request that sends a single message id, msgID, to the
 * "GetMessageInfos" endpoint and parses the reply into GetMessageInfoResult.
 */
package com.tallera.secure67.networking.requests

import com.tallera.secure67.networking.base.RequestQueue
import com.tallera.secure67.networking.base.SessionableRequest
import com.tallera.secure67.networking.requestClasses.GetMessageInfoRequestBody
import com.tallera.secure67.networking.responseClasses.GetMessageInfoResult
import com.tallera.secure67.networking.utils.MsmCallback

class GetMessageInfo (
    override val onSuccess: MsmCallback.Success<GetMessageInfoResult>,
    override val onError: MsmCallback.MsmError?,
    override val requestQueue: RequestQueue,
    override val showLoading: Boolean,
    private val license: String,
    private val msgID: Int
): SessionableRequest<GetMessageInfoResult>() {
    override var type = GetMessageInfoResult::class.java
    /**
     * The endpoint is spelled with a trailing s, unlike the class and result names, and editing it
     * changes the URL this request targets.
     */
    override val urlEndpoint = "GetMessageInfos"

    /**
     * The token value is read when the body is built, and msgID is passed as given, with no range
     * check.
     */
    override fun body(): GetMessageInfoRequestBody {
        return GetMessageInfoRequestBody(requestQueue.token.tokenValue(), transactionId, license, msgID)
    }
}
