/*
 * Shows a web page in a WebView that fills the screen below a top bar, whose navigation button
 * opens the drawer, and lays a loading dialog over the page while it loads. The WebView is built
 * once in the AndroidView factory. That factory installs the back-key handling, enables JavaScript
 * and hooks page start and finish to the loadingVisible state. It then sends the first request, as
 * a POST of postData when one is given and as a plain GET otherwise. A change of loadingVisible
 * recomposes the content, which adds or removes the dialog.
 */
package com.tallera.secure68.screens.webView

import android.graphics.Bitmap
import android.view.KeyEvent
import android.view.View.OnKeyListener
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.IconButton
import androidx.compose.material.Scaffold
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import com.tallera.common.composables.LoadingMsmDialog
import com.tallera.common.composables.SingleLineTextWithEllipsis

@Composable
fun TalleraWebScreen(
    url: String,
    title: String,
    postData: String?,
    openDrawer: () -> Unit
) {
    // Starts true so the dialog already shows before the first onPageStarted arrives.
    var loadingVisible by remember { mutableStateOf(true) }

    Scaffold(
        modifier = Modifier.fillMaxSize(),
        topBar = {
            TopAppBar(
                title = { SingleLineTextWithEllipsis(title) },
                navigationIcon = {
                    IconButton(
                        onClick = openDrawer,
                        content = ComposableSingletonsTalleraWebScreen.openDrawerIcon
                    )
                }
            )
        },
        content = { innerPadding ->
            AndroidView(
                factory = {
                    val webView = WebView(it)
                    // Back key walks the WebView history before leaving the screen
                    webView.setOnKeyListener(OnKeyListener { view, keyCode, event ->
                        if (event.action != KeyEvent.ACTION_DOWN) return@OnKeyListener false
                        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()){
                            webView.goBack()
                            return@OnKeyListener true
                        }
                        // Returning false lets the back key go on to the screen's normal handling
                        // once the WebView has no history left.
                        return@OnKeyListener false
                    })
                    webView.layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                    webView.settings.javaScriptEnabled = true
                    webView.settings.builtInZoomControls = false
                    webView.webViewClient = object : WebViewClient() {
                        // Runs for every navigation, including links followed inside the page, so
                        // the dialog comes back for each new page.
                        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                            loadingVisible = true
                        }
                        override fun onPageFinished(view: WebView?, url: String?) {
                            loadingVisible = false
                        }
                    }
                    if (postData != null){
                        // toByteArray encodes the body as UTF-8, and the request is sent only
                        // here, when the factory first creates the view.
                        webView.postUrl(url,postData.toByteArray())
                    }else{
                        webView.loadUrl(url)
                    }

                    webView
                },
                modifier = Modifier.padding(innerPadding)
            )
            if (loadingVisible){
                // Drawn after the AndroidView in the same content, so it sits over the page.
                LoadingMsmDialog()
            }
        }
    )
}
