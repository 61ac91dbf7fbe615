/*
 * Drives the single sign-on web login. postSSOUrl posts the user's login data as a form-encoded
 * body to the authentication resource in a WebView, and ssoUserLoginError supplies the callback
 * the web client calls with a failing result code. The showSso state controls whether the WebView
 * is shown and is set through the lambda that showSso() returns. An error either retries after
 * clearing the browser's cookies or ends in a dialog whose Ok goes back to the accounts.
 */
package com.tallera.secure70.sso

import android.util.Log
import android.webkit.CookieManager
import android.webkit.WebView

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.tallera.common.enums.SSOResultCodes
import com.tallera.common.models.DialogButton
import com.tallera.common.models.MsmDialogState
import com.tallera.secure70.models.SSORequestData

import java.io.UnsupportedEncodingException
import java.net.URLEncoder

class SSOViewModel(private val goToAccounts: () -> Unit) : ViewModel() {
    var showSso: MutableState<Boolean> = mutableStateOf(false)
    val dialogState = MsmDialogState()

    fun showSso(): (Boolean) -> Unit = { show ->
        showSso.value = show
    }

    fun postSSOUrl(webView: WebView, authResource: String, data: SSORequestData) {
        webView.postUrl(authResource, getSSORequest(data))
    }

    // Builds the form-encoded body posted to the SSO auth resource.
    private fun getSSORequest(data: SSORequestData): ByteArray {
        // If encoding throws, the body stays as far as it had got. UTF-8 must be supported on
        // every Java platform, so the catch is not expected to run.
        var request = ""
        val charset = Charsets.UTF_8.name()
        try {
            // URLEncoder form-encodes each value. For example, a space becomes + and & becomes
            // %26, so no value can break the key=value pairs.
            request = "LoginType=" + URLEncoder.encode(data.ssoType.type.toString(), charset)
            request += "&UserName=" + URLEncoder.encode(data.username, charset)
            // The group id is the second dot-separated part of the license.
            request += "&GroupId=" + URLEncoder.encode(data.license.split(Regex("\\."))[1].toInt().toString(), charset)
            request += "&DeviceInfo=" + URLEncoder.encode(data.deviceInfo, charset)
            request += "&ConnectionType=" + URLEncoder.encode(data.connectionType.value.toString(), charset)
            request += "&DeviceType=" + URLEncoder.encode(data.deviceType.value.toString(), charset)
            request += "&BinaryToken=" + URLEncoder.encode(data.binaryToken, charset)
            request += "&NotificationUrl=" + URLEncoder.encode(data.notificationUrl, charset)
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
        return request.toByteArray(Charsets.UTF_8)
    }

    fun ssoUserLoginError(authResource: String, data: SSORequestData): (Int, WebView) -> Unit = { resultCode, webView ->
        if (resultCode == SSOResultCodes.BROWSER_HAS_SESSION.value) {
            // Clear the existing browser session and post the login again.
            CookieManager.getInstance().removeAllCookies {
                // Runs only after the cookies are removed, so the repeated post starts without the
                // old browser session.
                postSSOUrl(webView, authResource, data)
                Log.d("SSO", "retry")
            }
        } else {
            // resultCode is used as an index into SSOResultCodes' declaration order, so result
            // codes must match that order.
            val message = SSOResultCodes.values()[resultCode].message
            dialogState.setDialog("ERROR", message, null, DialogButton("Ok", onClick = { goToAccounts() }))
        }
    }

    companion object {
        fun factory(goToAccounts: () -> Unit): ViewModelProvider.Factory =
            object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T =
                    SSOViewModel(goToAccounts) as T
            }
    }
}
