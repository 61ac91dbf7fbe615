/*
 * Asks for information on one message, identified by msgID, within the license's session. The
 * reply is read as GetMessageInfoResult.
 */
package com.tallera.secure68.networking.requests

import com.tallera.secure68.networking.base.RequestQueue
import com.tallera.secure68.networking.base.SessionableRequest
import com.tallera.secure68.networking.requestClasses.GetMessageInfoRequestBody
import com.tallera.secure68.networking.responseClasses.GetMessageInfoResult
import com.tallera.secure68.networking.utils.MsmCallback

class GetMessageInfo(
    override val onSuccess: MsmCallback.Success<GetMessageInfoResult>,
    override val onError: MsmCallback.MsmError?,
    override val requestQueue: RequestQueue,
    override val showLoading: Boolean,
    private val license: String,
    private val msgID: Int
) : SessionableRequest<GetMessageInfoResult>() {

    override var type: Class<GetMessageInfoResult> = GetMessageInfoResult::class.java

    /**
     * The endpoint string ends in "s", unlike the class name, and is sent exactly as written.
     */
    override val urlEndpoint: String = "GetMessageInfos"

    /**
     * msgID goes last in the body, after the token, transactionId and license.
     */
    override fun body() = GetMessageInfoRequestBody(requestQueue.token.tokenValue(), transactionId, license, msgID)
}
