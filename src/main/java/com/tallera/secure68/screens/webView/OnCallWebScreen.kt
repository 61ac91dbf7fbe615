/*
 * Shows a web page inside a Compose scaffold and connects it to the app through a JavaScript
 * object named htmlOUT. The WebView is built once in the AndroidView factory. Its client drives
 * two pieces of Compose state: a loading flag that shows a dialog while a page loads, and a flag
 * that shows the floating button only on pages whose URL contains "oncallshifts". Tapping that
 * button calls sendOnCallMessage, which makes the page pass a DOM value to htmlOUT. That object is
 * built with the snackbar setter and the new-message callback.
 */
package com.tallera.secure68.screens.webView

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.FloatingActionButton
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.viewinterop.AndroidView

import com.tallera.common.composables.LoadingMsmDialog
import com.tallera.common.composables.SnackbarState
import com.tallera.secure68.R

@Composable
fun OnCallWebScreen(
    isUrl: String,
    openDrawer: () -> Unit,
    navigateToNewMessage: (String) -> Unit
) {
    // This starts true so the dialog covers the view before the first onPageStarted fires. The
    // setter is passed straight into the WebViewClient below.
    val (isLoading, setLoading) = remember { mutableStateOf(true) }
    val (visibleFAB, setVisibleFAB) = remember { mutableStateOf(false) }
    // This is set at the end of the factory. The button force-unwraps it, and that holds because
    // the button only appears after onPageFinished, which runs after the factory has assigned it.
    var wv by remember { mutableStateOf<WebView?>(null) }
    val scope = rememberCoroutineScope()
    // This is remembered so the same snackbar host survives recomposition. The scaffold below
    // shares that host state, so snackbars set from the page show in this scaffold.
    val snackbarState = remember { SnackbarState(scope) }
    val scaffoldState = rememberScaffoldState(snackbarHostState = snackbarState.snackbarHostState)

    Scaffold(
        scaffoldState = scaffoldState,
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        text = stringResource(R.string.olc_h_title),
                        style = MaterialTheme.typography.h6,
                        textAlign = TextAlign.Center
                    )
                },
                navigationIcon = {
                    IconButton(
                        onClick = openDrawer,
                        content = {
                            Icon(
                                imageVector = Icons.Default.Menu,
                                contentDescription = stringResource(R.string.msm_desc_btn_drawer)
                            )
                        }
                    )
                },
            )
        },
        modifier = Modifier.fillMaxSize(),
        floatingActionButton = {
            if (visibleFAB) {
                // This button is shown only after a page whose URL contains "oncallshifts"
                // finishes loading.
                FloatingActionButton(
                    onClick = { sendOnCallMessage(wv!!) },
                    backgroundColor = MaterialTheme.colors.primary,
                    content = {
                        Icon(
                            imageVector = Icons.Default.Add,
                            contentDescription = stringResource(R.string.olc_fab_desc_new_msm),
                            tint = Color.White
                        )
                    }
                )
            }
        }
    ) { paddingValues: PaddingValues ->
        AndroidView(
            factory = { context ->
                WebView(context).apply {
                    // Back key navigates back inside the web view while it has history
                    setOnKeyListener { _: View?, keyCode: Int, event: KeyEvent ->
                        if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK && canGoBack()) {
                            goBack()
                            true
                        } else {
                            // Returning false passes the key to the next handler, so Back leaves
                            // the screen once the web history is empty.
                            false
                        }
                    }
                    // JavaScript is needed both for the javascript: URLs loaded in this file and
                    // for the page to call htmlOUT.
                    settings.javaScriptEnabled = true
                    settings.builtInZoomControls = false
                    // This exposes the object to page scripts as window.htmlOUT. The name must
                    // match the one used in sendOnCallMessage.
                    addJavascriptInterface(
                        OncallJavaScriptInterface(
                            setSnackbar = snackbarState::setDismissibleSnackbar,
                            navigateToNewMessage = navigateToNewMessage,
                        ),
                        "htmlOUT"
                    )
                    layoutParams =
                        ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                    webViewClient = object : WebViewClient() {
                        override fun onPageStarted(
                            view: WebView?,
                            url: String?,
                            favicon: Bitmap?,
                        ) {
                            setLoading(true)
                        }

                        // Navigation stays on the origin of isUrl, since pages here can reach htmlOUT;
                        // links to other origins open outside the app.
                        @Deprecated("Deprecated in Java")
                        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                            val target = Uri.parse(url ?: return true)
                            val start = Uri.parse(isUrl)
                            val otherOrigin = !target.scheme.equals(start.scheme, ignoreCase = true) ||
                                !target.host.equals(start.host, ignoreCase = true) ||
                                target.port != start.port
                            if (otherOrigin) view?.context?.startActivity(Intent(Intent.ACTION_VIEW, target))
                            return otherOrigin
                        }

                        override fun onPageFinished(view: WebView?, url: String?) {
                            // Each finished page sets the flag again, so moving away from the
                            // shifts page hides the button.
                            if (url?.contains("oncallshifts") == true) {
                                setVisibleFAB(true)
                                // Hide the page's own header button on the shifts page
                                view?.loadUrl("javascript:(function() { document.getElementsByClassName('header-button')[0].style.display='none'; })()")
                            } else {
                                setVisibleFAB(false)
                            }
                            // Loading is cleared only after the button decision, so each finished
                            // page updates both flags in the same callback.
                            setLoading(false)
                        }
                    }
                    // The load happens once, because the factory runs once per AndroidView. A
                    // later change to isUrl does not reload the view, but the origin check above
                    // reads the new value.
                    loadUrl(isUrl)
                    // The reference is stored only after setup, so the button never reaches a
                    // half-configured view.
                    wv = this
                }
            },
            modifier = Modifier.padding(paddingValues)
        )
        // The dialog is drawn over the web view from each onPageStarted until the matching
        // onPageFinished.
        if (isLoading) {
            LoadingMsmDialog()
        }
    }

}

/**
 * Runs a script in the current page that reads the Value attribute of the element with id msmId
 * and passes it as a string to htmlOUT.getJS. If that element is absent, getElementById returns
 * null and the script throws before getJS is called.
 */
fun sendOnCallMessage(wv: WebView) {
    wv.loadUrl("javascript:window.htmlOUT.getJS(document.getElementById('msmId').getAttribute('Value').toString());")
}
