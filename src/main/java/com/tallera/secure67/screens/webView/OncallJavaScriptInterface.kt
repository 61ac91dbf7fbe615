/*
 * Lets script in a WebView page call getJS with an id, which is forwarded to one of two callbacks
 * supplied by the creator.
 */
package com.tallera.secure67.screens.webView

import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface

class OncallJavaScriptInterface(val setSnackbar: (String) -> Unit, val navigateToNewMessage: (String) -> Unit) {
    private val mainHandler = Handler(Looper.getMainLooper())

    @JavascriptInterface
    fun getJS(
        _msmId: String
    ) {
        // WebView calls bridge methods off the main thread, so both callbacks are posted to the
        // main looper, where UI state may be changed.
        mainHandler.post {
            // The id "-1" shows a snackbar instead of navigating; any other value, e.g. "42", goes
            // to navigateToNewMessage.
            if ("-1" == _msmId) {
                setSnackbar("Tallera Secure Messages secure messaging is not available for this user.")
            } else {
                navigateToNewMessage(_msmId)
            }
        }
    }
}
