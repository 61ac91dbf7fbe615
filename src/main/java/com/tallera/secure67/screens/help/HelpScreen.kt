/*
 * Shows the help page for a webservice version in a Scaffold under the shared Help top bar. The
 * AndroidView factory builds the WebView once, makes it fill the padded area, turns off caching
 * and loads the URL chosen from webserviceVersion. Because the factory runs only when the view is
 * first created, a later change to webserviceVersion does not reload the page. Files downloaded
 * from the page go to the public Downloads folder through the system DownloadManager.
 */
package com.tallera.secure67.screens.help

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
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import com.tallera.common.utils.GetHelpUrlReleaseMap

@Composable
fun HelpScreen(webserviceVersion: Int) {
    Scaffold (
        modifier = Modifier.fillMaxSize(),
        topBar = ComposableSingletonsHelpScreen.helpTopBar
    ){ pad ->
        AndroidView(
            factory = { context ->
                WebView(context).apply {
                    // The help URL depends on webserviceVersion.
                    val url = GetHelpUrlReleaseMap(webserviceVersion).goToRelease()
                    settings.builtInZoomControls = false
                    layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                    // A plain WebViewClient keeps link clicks inside this WebView rather than
                    // opening an external browser.
                    webViewClient = WebViewClient()
                    // Every page is fetched from the network, so updated help appears at once but
                    // nothing loads offline.
                    settings.cacheMode = WebSettings.LOAD_NO_CACHE
                    // Files linked from the help page go to the system download manager
                    setDownloadListener { downloadUrl, _, contentDisposition, mimeType, _ ->
                        val request = DownloadManager.Request(Uri.parse(downloadUrl)).apply {
                            setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                            // The name comes from Content-Disposition, the URL or the MIME type,
                            // e.g. a link ending in guide.pdf saves as guide.pdf.
                            val filename =
                                URLUtil.guessFileName(downloadUrl, contentDisposition, mimeType)
                            setDestinationInExternalPublicDir(
                                Environment.DIRECTORY_DOWNLOADS,
                                filename
                            )
                        }
                        val downloadManager =
                            context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                        downloadManager.enqueue(request)
                    }
                    // Loading comes last so the client, cache mode and download listener are
                    // already set for the first request.
                    loadUrl(url)
                }
            },
            modifier = Modifier.padding(pad)
        )
    }
}
