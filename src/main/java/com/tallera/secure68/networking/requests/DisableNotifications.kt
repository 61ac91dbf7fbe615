/*
 * Turns notifications off for a time window by calling the DisableNotifications endpoint, which
 * answers with an EmptyResult. The caller's window bounds, away message type and message text go
 * into the body next to the token, transactionId and license.
 */
package com.tallera.secure68.networking.requests

import com.tallera.secure68.networking.base.RequestQueue
import com.tallera.secure68.networking.base.SessionableRequest
import com.tallera.secure68.networking.requestClasses.DisableNotificationsRequestBody
import com.tallera.secure68.networking.responseClasses.EmptyResult
import com.tallera.secure68.networking.utils.MsmCallback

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
    override val urlEndpoint: String
        get() = "DisableNotifications"

    override fun body(): DisableNotificationsRequestBody {
        // The arguments are positional, so their order must match
        // DisableNotificationsRequestBody's parameters. startUtc and endUtc are plain strings and
        // are not parsed or checked here, so their format is up to the caller.
        return DisableNotificationsRequestBody(
            requestQueue.token.tokenValue(),
            transactionId,
            license,
            startUtc,
            endUtc,
            awayMessageType,
            message
        )
    }

}
