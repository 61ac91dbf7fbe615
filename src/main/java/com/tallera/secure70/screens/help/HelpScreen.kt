/*
 * Shows a full-screen help page: a Scaffold with a "Help" top bar hosts an Android WebView, which
 * loads the URL that GetHelpUrlReleaseMap gives for webserviceVersion. The WebView is built once
 * in the AndroidView factory, which sets layout, no-cache loading and a download listener before
 * loading the page.
 */
package com.tallera.secure70.screens.help

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.view.ViewGroup
import android.webkit.URLUtil
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Scaffold
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import com.tallera.common.composables.SingleLineTextWithEllipsis
import com.tallera.common.utils.GetHelpUrlReleaseMap

/**
 * webserviceVersion is read only inside the factory, so the URL is fixed when the view is first
 * created; with no update block, a later value does not reload the page.
 */
@Composable
fun HelpScreen(webserviceVersion: Int) {
    Scaffold(
        modifier = Modifier.fillMaxSize(),
        topBar = {
            TopAppBar(
                title = {
                    SingleLineTextWithEllipsis(text = "Help")
                }
            )
        },
        content = { innerPadding ->
            AndroidView(
                factory = { context ->
                    WebView(context).apply {
                        // The download listener's own url parameter shadows this value inside that
                        // lambda.
                        val url = GetHelpUrlReleaseMap(webserviceVersion).goToRelease()

                        settings.builtInZoomControls = false
                        layoutParams = ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )

                        // A plain WebViewClient keeps tapped links inside this WebView instead of
                        // opening an external browser.
                        webViewClient = WebViewClient()

                        // Disable caching
                        settings.cacheMode = WebSettings.LOAD_NO_CACHE

                        // Each download the page triggers enqueues a separate DownloadManager
                        // request, so repeated taps give repeated files.
                        setDownloadListener { url, userAgent, contentDisposition, mimeType, contentLength ->
                            val request = DownloadManager.Request(Uri.parse(url)).apply {
                                setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                                // The name comes from Content-Disposition if present, else the URL
                                // path, with mimeType used for the extension.
                                val fileName = URLUtil.guessFileName(url, contentDisposition, mimeType)
                                setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName)
                            }
                            val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                            downloadManager.enqueue(request)
                        }

                        // Loading last ensures the client, cache mode and listener are in place
                        // before the first request.
                        loadUrl(url)
                    }
                },
                modifier = Modifier.padding(innerPadding)
            )
        }
    )
}
