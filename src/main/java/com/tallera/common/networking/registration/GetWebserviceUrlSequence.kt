/*
 * Resolves the web service address and version for a license through a chain of requests. execute
 * starts a mothership lookup, and its result picks a branch: an empty address calls emptyUrlError,
 * an address containing "/api/" goes to GetApiVersion, and any other address has its page swapped
 * for JsonWebServiceConfiguration.asmx before GetWebserviceAddress is queried. Both request
 * branches finish in getVersionSuccess with the license, a version number and an address.
 * Mothership failures go to onMothershipError and later failures to onWebServiceUrlError. Every
 * request shares the same defaultErrorHandler and loadingQueue.
 */
package com.tallera.common.networking.registration

import com.tallera.common.networking.DefaultErrorHandler
import com.tallera.common.networking.registration.requests.ApiVersionResponse
import com.tallera.common.networking.registration.requests.GetApiVersion
import com.tallera.common.networking.registration.requests.GetMothershipWebServiceAddress
import com.tallera.common.networking.registration.requests.GetWebserviceAddress
import com.tallera.common.networking.registration.resultClasses.GetWebserviceUrlResult
import com.tallera.common.networking.registration.resultClasses.StringResult
import com.tallera.common.utils.LoadingQueue
import com.tallera.common.utils.getPageName

class GetWebserviceUrlSequence(
    private val getVersionSuccess: (license: String, identifier: Int, webServiceAddress: String) -> Unit,
    private val onMothershipError: CommonCallback.MsmError,
    private val onWebServiceUrlError: CommonCallback.MsmError,
    private val defaultErrorHandler: DefaultErrorHandler,
    private val emptyUrlError: () -> Unit,
    private val loadingQueue: LoadingQueue
) {

    /**
     * Outcomes are reported only through the constructor callbacks, never as a return value.
     */
    fun execute(license: String) {
        getMotherShipWebServiceAddress(license)
    }

    /**
     * Builds the success callback per call so that it captures the license and can pass it to
     * whichever step comes next.
     */
    private fun onMothershipSuccess(license: String): CommonCallback.Success<StringResult> {
        return object : CommonCallback.Success<StringResult> {
            override fun onSuccess(msmResponseBody: StringResult) {
                val webServiceAddress = msmResponseBody.data.value
                when {
                    // This check comes first, so an empty address never reaches either request or
                    // getPageName.
                    webServiceAddress.isEmpty() -> {
                        emptyUrlError.invoke()
                    }
                    webServiceAddress.contains("/api/") -> {
                        getApiVersion(license, webServiceAddress)
                    }
                    else -> {
                        // String.replace substitutes every occurrence of the page name, not only
                        // the final one.
                        val jsonAddress = webServiceAddress.replace(getPageName(webServiceAddress), "JsonWebServiceConfiguration.asmx")
                        getWebServiceUrl(license, jsonAddress)
                    }
                }
            }
        }
    }

    private fun getMotherShipWebServiceAddress(license: String) {
        GetMothershipWebServiceAddress(
            onSuccess = onMothershipSuccess(license),
            onError = onMothershipError,
            defaultErrorHandler = defaultErrorHandler,
            loadingQueue = loadingQueue,
            safeSSLV2 = true,
            licenceId = license
        ).run()
    }

    private fun getWebServiceUrl(license: String, mothershipWebserviceAddress: String) {
        GetWebserviceAddress(
            onSuccess = object : CommonCallback.Success<GetWebserviceUrlResult> {
                override fun onSuccess(msmResponseBody: GetWebserviceUrlResult) {
                    // Reports the release and address taken from the response, not the address
                    // that was queried.
                    getVersionSuccess(license, msmResponseBody.data.value.release, msmResponseBody.data.value.webServiceAddress)
                }
            },
            onError = onWebServiceUrlError,
            defaultErrorHandler = defaultErrorHandler,
            loadingQueue = loadingQueue,
            safeSSLV2 = true,
            mothershipWebserviceUrl = mothershipWebserviceAddress
        ).run()
    }

    /**
     * The queried address itself is reported as the web service address, and only the version
     * comes from the response. Errors share onWebServiceUrlError with getWebServiceUrl, so the
     * error callback cannot tell the two branches apart.
     */
    private fun getApiVersion(license: String, legacyAddress: String) {
        GetApiVersion(
            onSuccess = object : CommonCallback.Success<ApiVersionResponse> {
                override fun onSuccess(msmResponseBody: ApiVersionResponse) {
                    getVersionSuccess(license, msmResponseBody.apiVersion, legacyAddress)
                }
            },
            onError = onWebServiceUrlError,
            defaultErrorHandler = defaultErrorHandler,
            loadingQueue = loadingQueue,
            safeSSLV2 = true,
            mothershipWebserviceUrl = legacyAddress
        ).run()
    }
}
