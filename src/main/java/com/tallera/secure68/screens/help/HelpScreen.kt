/*
 * Shows the help page in a full-screen Scaffold with a Help top bar and a WebView filling the
 * padded content area. The page address comes from GetHelpUrlReleaseMap for the given
 * webserviceVersion. The WebView is built once in the AndroidView factory with zoom controls off,
 * caching disabled and a plain WebViewClient, so followed links stay inside the view. File links
 * the page offers are passed to the system DownloadManager rather than opened.
 */
package com.tallera.secure68.screens.help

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

@Composable
fun HelpScreen(webserviceVersion: Int) {
    Scaffold(
        modifier = Modifier.fillMaxSize(),
        topBar = { TopAppBar(title = { SingleLineTextWithEllipsis("Help") }) },
        content = { innerPadding ->
            AndroidView(
                factory = { context ->
                    val web = WebView(context)
                    val goToHelpUrl =
                        GetHelpUrlReleaseMap(webserviceVersion).goToRelease()
                    web.settings.builtInZoomControls = false
                    web.layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                    web.webViewClient = WebViewClient()
                    web.settings.cacheMode = WebSettings.LOAD_NO_CACHE
                    web.setDownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->
                        val request = DownloadManager.Request(Uri.parse(url))
                        // The notification stays visible while downloading and after the download
                        // completes.
                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                        // The name is guessed from the URL, the Content-Disposition header and the
                        // MIME type, since the link alone may not carry a usable file name.
                        val fileName = URLUtil.guessFileName(url, contentDisposition, mimetype)
                        // Saves into the shared public Downloads folder, not into app-private
                        // storage.
                        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName)
                        val dm = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                        // Enqueueing returns at once; the transfer then runs in the system
                        // download service, apart from this screen.
                        dm.enqueue(request)
                    }
                    web.loadUrl(goToHelpUrl) // link is based on the release map
                    web
                },
                modifier = Modifier.padding(innerPadding)
            )
        }
    )
}
