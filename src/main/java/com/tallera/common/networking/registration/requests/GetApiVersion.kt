package com.tallera.common.networking.registration.requests

import com.tallera.common.networking.DefaultErrorHandler
import com.tallera.common.networking.registration.CommonCallback
import com.tallera.common.networking.registration.CommonRequest
import com.tallera.common.utils.LoadingQueue

/**
 * Asks an API 9 web service (an address ending in "/api/") which API version it serves.
 */
class GetApiVersion(
    override val onSuccess: CommonCallback.Success<ApiVersionResponse>,
    override val onError: CommonCallback.MsmError?,
    override val defaultErrorHandler: DefaultErrorHandler,
    override val loadingQueue: LoadingQueue,
    // The shared client already serves these calls, so no separate TLS client is chosen here.
    val safeSSLV2: Boolean,
    private val mothershipWebserviceUrl: String
) : CommonRequest<ApiVersionResponse>() {
    override val showLoading: Boolean = true
    override val type: Class<ApiVersionResponse> = ApiVersionResponse::class.java
    override val url: String = mothershipWebserviceUrl + "GetApiVersion"

    override fun body(): Any = emptyMap<String, String>()
}
