/*
 * STAND-IN, not part of the app: the browser engine behind android.webkit.WebView. Robolectric's
 * WebView loads nothing; this shadow sends a page's form POST (WebView.postUrl) to the stand-in
 * server over HTTP as a browser would, follows its redirects, and reports the page it lands on to
 * the WebViewClient (onPageStarted, onPageFinished) on the main thread. Registered as a Robolectric
 * shadow (@Config(shadows = [StandInWebView::class])) by the tests of web logins (SSO).
 */
package stubs

import android.os.Handler
import android.os.Looper
import android.webkit.WebView
import java.net.HttpURLConnection
import java.net.URL
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowWebView

@Implements(WebView::class)
class StandInWebView : ShadowWebView() {
    @RealObject
    private lateinit var view: WebView

    @Implementation
    fun postUrl(url: String, postData: ByteArray) {
        Thread {
            val connection = URL(url).openConnection() as HttpURLConnection
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
            connection.outputStream.use { it.write(postData) }
            connection.responseCode
            val landed = connection.url.toString()
            connection.disconnect()
            Handler(Looper.getMainLooper()).post {
                webViewClient.onPageStarted(view, landed, null)
                webViewClient.onPageFinished(view, landed)
            }
        }.start()
    }
}
