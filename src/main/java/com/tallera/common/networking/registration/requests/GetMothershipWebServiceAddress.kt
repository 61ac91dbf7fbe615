package com.tallera.common.networking.registration.requests

import com.tallera.common.MiSecureMessagesApplication
import com.tallera.common.R
import com.tallera.common.networking.DefaultErrorHandler
import com.tallera.common.networking.registration.CommonCallback
import com.tallera.common.networking.registration.CommonRequest
import com.tallera.common.networking.registration.resultClasses.StringResult
import com.tallera.common.utils.LoadingQueue

/**
 * Asks the mothership (base address: string resource mothership_url) which web service serves the
 * licence. The reply's Value is that address, empty for an unknown licence.
 */
class GetMothershipWebServiceAddress(
    override val onSuccess: CommonCallback.Success<StringResult>,
    override val onError: CommonCallback.MsmError?,
    override val defaultErrorHandler: DefaultErrorHandler,
    override val loadingQueue: LoadingQueue,
    // The shared client already serves these calls, so no separate TLS client is chosen here.
    val safeSSLV2: Boolean,
    private val licenceId: String
) : CommonRequest<StringResult>() {
    override val showLoading: Boolean = true
    override val type: Class<StringResult> = StringResult::class.java
    override val url: String =
        MiSecureMessagesApplication.appContext.getString(R.string.mothership_url) + "GetWebServiceAddress"

    override fun body(): Any = GetMothershipWebServiceAddressBody(licenceId)
}

data class GetMothershipWebServiceAddressBody(
    val licenceId: String
)
