/*
 * Builds a call to the "UpdateBinaryToken" endpoint, which sends a new binary token for the
 * license. It extends MsmRequest instead of SessionableRequest, so the caller must supply the
 * loading queue, error handler and base URL.
 */
package com.tallera.secure68.networking.requests

import com.tallera.common.networking.DefaultErrorHandler
import com.tallera.common.utils.LoadingQueue
import com.tallera.secure68.networking.base.MsmRequest
import com.tallera.secure68.networking.requestClasses.BinaryTokenRequestBody
import com.tallera.secure68.networking.responseClasses.EmptyResult
import com.tallera.secure68.networking.utils.MsmCallback

class UpdateBinaryToken(
    override val onSuccess: MsmCallback.Success<EmptyResult>,
    override val onError: MsmCallback.MsmError?,
    override val showLoading: Boolean,
    override val defaultErrorHandler: DefaultErrorHandler,
    private val token: String,
    private val license: String,
    private val binaryToken: String,
    override val loadingQueue: LoadingQueue,
    override var baseUrl: String) : MsmRequest<EmptyResult>() {
    override var type: Class<EmptyResult> = EmptyResult::class.java
    override val urlEndpoint: String = "UpdateBinaryToken"
    /**
     * The token is the string passed to the constructor, not one read from a request queue. The
     * caller must therefore hold a valid token before building this request.
     */
    override fun body() = BinaryTokenRequestBody(
        token = token,
        transactionId = transactionId,
        license = license,
        binaryToken = binaryToken
    )
}
