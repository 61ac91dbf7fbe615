/*
 * Builds one session request to "DisableNotifications" that carries the license, a start and an
 * end time as strings, an away message type number and a message text, and expects EmptyResult.
 */
package com.tallera.secure67.networking.requests

import com.tallera.secure67.networking.base.RequestQueue
import com.tallera.secure67.networking.base.SessionableRequest
import com.tallera.secure67.networking.requestClasses.DisableNotificationsRequestBody
import com.tallera.secure67.networking.responseClasses.EmptyResult
import com.tallera.secure67.networking.utils.MsmCallback

class DisableNotifications(
    override val onSuccess: MsmCallback.Success<EmptyResult>,
    override val onError: MsmCallback.MsmError?,
    override val requestQueue: RequestQueue,
    override val showLoading: Boolean,

    private val license: String,
    private val startUtc: String,
    private val endUtc: String,
    private val awayMessageType: Int,
    private val message: String
) : SessionableRequest<EmptyResult>() {
    override var type: Class<EmptyResult> = EmptyResult::class.java

    override val urlEndpoint: String = "DisableNotifications"

    /**
     * startUtc and endUtc are both String and positional, so swapping them would still compile but
     * send the range reversed; both strings are passed on unparsed and unchecked.
     */
    override fun body() = DisableNotificationsRequestBody(
        requestQueue.token.tokenValue(),
        transactionId,
        license,
        startUtc,
        endUtc,
        awayMessageType,
        message
    )
}
