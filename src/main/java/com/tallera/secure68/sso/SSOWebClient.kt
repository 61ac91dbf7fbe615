package com.tallera.secure68.sso

import android.graphics.Bitmap
import android.net.Uri
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import com.tallera.common.enums.SSOResultCodes

/**
 * Watches the pages of the SSO login. The authentication resource ends the login on a page whose
 * address carries the outcome: a "SessionToken" on success, else a "ResultCode" (SSOResultCodes).
 * Any other page is the identity provider's own login form, which is then shown to the user.
 */
class SSOWebClient(
    private val onTokenRetrieved: (String) -> Unit,
    private val onError: (Int, WebView) -> Unit,
    private val showSso: (Boolean) -> Unit,
    private val setSnackbar: (String) -> Unit,
) : WebViewClient() {

    override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        showSso(false)
    }

    override fun onPageFinished(view: WebView, url: String?) {
        super.onPageFinished(view, url)
        val uri = url?.let { Uri.parse(it) }
        val token = uri?.getQueryParameterIgnoreCase("SessionToken")
        val resultCode = uri?.getQueryParameterIgnoreCase("ResultCode")?.toIntOrNull()
        when {
            !token.isNullOrEmpty() -> onTokenRetrieved(token)
            resultCode != null && resultCode != SSOResultCodes.OK.value -> onError(resultCode, view)
            else -> showSso(true)
        }
    }

    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
        super.onReceivedError(view, request, error)
        // Only a failing page itself is reported; failing images or scripts inside it are not.
        if (request.isForMainFrame) setSnackbar(error.description.toString())
    }

    private fun Uri.getQueryParameterIgnoreCase(name: String): String? =
        if (isHierarchical) queryParameterNames.firstOrNull { it.equals(name, true) }?.let { getQueryParameter(it) }
        else null
}
