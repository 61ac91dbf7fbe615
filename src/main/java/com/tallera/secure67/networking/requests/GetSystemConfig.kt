/*
 * Asks the "GetSystemConfiguration" endpoint for data using only the license and parses the reply
 * into GetSystemConfigResult. It extends MsmRequest instead of SessionableRequest and takes its
 * error handler, loading queue and base URL directly, so it needs neither a RequestQueue nor a
 * token.
 */
package com.tallera.secure67.networking.requests

import com.tallera.common.networking.DefaultErrorHandler
import com.tallera.common.utils.LoadingQueue
import com.tallera.secure67.networking.base.MsmRequest
import com.tallera.secure67.networking.requestClasses.NoTokenLicenseRequestBody
import com.tallera.secure67.networking.responseClasses.GetSystemConfigResult
import com.tallera.secure67.networking.utils.MsmCallback

class GetSystemConfig(
    override val onSuccess: MsmCallback.Success<GetSystemConfigResult>,
    override val onError: MsmCallback.MsmError?,
    override val defaultErrorHandler: DefaultErrorHandler,
    override val loadingQueue: LoadingQueue,
    override val showLoading: Boolean,
    private val license: String,
    override var baseUrl: String
) : MsmRequest<GetSystemConfigResult>() {
    override val type = GetSystemConfigResult::class.java
    override val urlEndpoint: String = "GetSystemConfiguration"

    /**
     * No token is read here, so this body can be built even before any session exists.
     */
    override fun body(): NoTokenLicenseRequestBody {
        return NoTokenLicenseRequestBody(transactionId, license)
    }
}
