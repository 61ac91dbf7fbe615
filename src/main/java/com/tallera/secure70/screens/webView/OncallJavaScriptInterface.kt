/*
 * Receives an id from page JavaScript and, on the main thread, either shows a snackbar when the id
 * is "-1" or opens a new message for that id.
 */
package com.tallera.secure70.screens.webView

import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface

class OncallJavaScriptInterface(
    val setSnackbar: (String) -> Unit,
    val navigateToNewMessage: (String) -> Unit
) {
    private val mainHandler = Handler(Looper.getMainLooper())

    @JavascriptInterface
    fun getJS(_msmId: String) {
        // JavaScript calls arrive on a WebView background thread, so the UI callbacks are posted
        // to the main looper.
        mainHandler.post {
            if ("-1" == _msmId) {
                setSnackbar("Northwind Chat secure messaging is not available for this user.")
            } else {
                navigateToNewMessage(_msmId)
            }
        }
    }
}
