package com.tallera.common.networking.registration.requests

import com.tallera.common.networking.DefaultErrorHandler
import com.tallera.common.networking.registration.CommonCallback
import com.tallera.common.networking.registration.CommonRequest
import com.tallera.common.networking.registration.resultClasses.GetWebserviceUrlResult
import com.tallera.common.utils.LoadingQueue

/**
 * Asks an API 7/8 customer's JSON configuration service (the address ending in
 * JsonWebServiceConfiguration.asmx) for its web service address and release.
 */
class GetWebserviceAddress(
    override val onSuccess: CommonCallback.Success<GetWebserviceUrlResult>,
    override val onError: CommonCallback.MsmError?,
    override val defaultErrorHandler: DefaultErrorHandler,
    override val loadingQueue: LoadingQueue,
    // The shared client already serves these calls, so no separate TLS client is chosen here.
    val safeSSLV2: Boolean,
    private val mothershipWebserviceUrl: String
) : CommonRequest<GetWebserviceUrlResult>() {
    override val showLoading: Boolean = true
    override val type: Class<GetWebserviceUrlResult> = GetWebserviceUrlResult::class.java
    override val url: String = "$mothershipWebserviceUrl/GetWebServiceAddress"

    override fun body(): Any = emptyMap<String, String>()
}
