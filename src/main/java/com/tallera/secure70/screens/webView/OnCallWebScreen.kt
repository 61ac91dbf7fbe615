/*
 * Hosts a web page in a WebView inside a Compose Scaffold, with a menu button that opens the
 * drawer and a loading dialog shown while pages load. The WebViewClient callbacks write the shared
 * isLoading and isFabShowing states, and the Scaffold reads them to show the dialog and the add
 * button. The add button is shown only on pages whose URL contains "oncallshifts". When tapped, it
 * runs a script that hands a page value to the htmlOUT bridge object. The bridge is built with the
 * snackbar setter and navigateToNewMessage.
 */
package com.tallera.secure70.screens.webView

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.KeyEvent
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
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
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.viewinterop.AndroidView
import com.tallera.common.composables.LoadingMsmDialog
import com.tallera.common.composables.SnackbarState
import com.tallera.secure70.R

@Composable
fun OnCallWebScreen(
    isUrl: String, openDrawer: () -> Unit, navigateToNewMessage: (String) -> Unit
) {
    // Starts true so the dialog covers the gap before the first onPageStarted; the client
    // callbacks flip it on every navigation.
    var isLoading by remember { mutableStateOf(true) }
    var isFabShowing by remember { mutableStateOf(false) }
    // Set inside the AndroidView factory so the add button can reach the WebView; it stays null
    // until the factory has run.
    var wv: WebView? by remember { mutableStateOf(null) }
    val scope = rememberCoroutineScope()
    // Built once and tied to the remembered scope; its host state is passed to the Scaffold so
    // snackbars raised through the bridge appear on this screen.
    val snackBarHostState = remember { SnackbarState(scope) }
    val scaffoldState = rememberScaffoldState(snackbarHostState = snackBarHostState.snackbarHostState)
    Scaffold(
        modifier = Modifier.fillMaxSize(),
        scaffoldState = scaffoldState,
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        text = "OnCall"
                    )
                },
                navigationIcon = {
                    IconButton(
                        onClick = remember(openDrawer) {
                            { openDrawer() }
                        }) {
                        Icon(
                            imageVector = Icons.Default.Menu,
                            contentDescription = stringResource(
                                id = R.string.title_navigation_drawer_icon
                            ),
                            tint = MaterialTheme.colors.onPrimary
                        )
                    }
                },
            )
        },
        floatingActionButton = {
            if (isFabShowing) {
                // The button only exists after onPageFinished has set isFabShowing, and the
                // factory assigns wv before any page finishes, which is what the wv!! below
                // depends on.
                FloatingActionButton(
                    onClick = remember(wv) {
                        {
                            sendOnCallMessage(
                                wv = wv!!
                            )
                        }
                    }, backgroundColor = MaterialTheme.colors.primary
                ) {
                    Icon(
                        imageVector = Icons.Default.Add,
                        contentDescription = stringResource(
                            id = R.string.add
                        ),
                        tint = MaterialTheme.colors.onPrimary
                    )
                }
            }
        },
        content = { paddingValues ->
            AndroidView(
                factory = { context ->
                    WebView(context).apply {
                        // Consumes the back key only on key down and only when the WebView has
                        // history; returning false lets the press fall through to the rest of the
                        // app.
                        setOnKeyListener { _, keyCode, event ->
                            if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK && canGoBack()) {
                                goBack()
                                true
                            } else {
                                false
                            }
                        }
                        // JavaScript must be on for the scripts injected by onPageFinished and
                        // sendOnCallMessage, and for pages to call htmlOUT.
                        settings.javaScriptEnabled = true
                        settings.builtInZoomControls = false
                        // Registered before the first loadUrl so the initial page already sees the
                        // htmlOUT object.
                        addJavascriptInterface(
                            OncallJavaScriptInterface(
                                snackBarHostState::setDismissibleSnackbar, navigateToNewMessage
                            ),
                            "htmlOUT"
                        )
                        layoutParams = ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
                        )
                        webViewClient = object : WebViewClient() {
                            override fun onPageStarted(
                                view: WebView?, url: String?, favicon: Bitmap?
                            ) {
                                // Every new navigation brings the loading dialog back until
                                // onPageFinished clears it.
                                isLoading = true
                            }

                            // Navigation stays on the origin of isUrl, since pages here can reach htmlOUT;
                            // links to other origins open outside the app.
                            @Deprecated("Deprecated in Java")
                            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                                // A null url is cancelled outright. Uri.getPort returns -1 when no
                                // port is written, so an explicit :443 against an isUrl without a
                                // port gives 443 != -1 and counts as another origin.
                                val target = Uri.parse(url ?: return true)
                                val start = Uri.parse(isUrl)
                                val otherOrigin = !target.scheme.equals(start.scheme, ignoreCase = true) ||
                                    !target.host.equals(start.host, ignoreCase = true) ||
                                    target.port != start.port
                                if (otherOrigin) view?.context?.startActivity(Intent(Intent.ACTION_VIEW, target))
                                // Returning true cancels the load in the WebView, so another
                                // origin never opens here; false lets same-origin pages load in
                                // place.
                                return otherOrigin
                            }

                            override fun onPageFinished(view: WebView?, url: String?) {
                                // This is a plain substring test, so "oncallshifts" anywhere in
                                // the URL, including the query, shows the button.
                                if (url?.contains("oncallshifts") == true) {
                                    isFabShowing = true
                                    // Hides the first element with class header-button after the
                                    // page is ready; this only runs on the oncallshifts pages.
                                    view?.loadUrl(
                                        "javascript:(function() { " + "document.getElementsByClassName('header-button')[0].style.display='none'; " + "})()"
                                    )
                                } else {
                                    isFabShowing = false
                                }
                                // Both branches end here, so the dialog clears whether or not the
                                // button is shown.
                                isLoading = false
                            }
                        }
                        // The factory runs once when the view is created, so a later change to
                        // isUrl does not reload the page.
                        loadUrl(isUrl)
                        wv = this
                    }
                }, modifier = Modifier.padding(
                    paddingValues = paddingValues
                )
            )
            if (isLoading) {
                LoadingMsmDialog()
            }
        },
    )
}

/**
 * Runs script in the current page that reads the Value attribute of the element with id msmId and
 * passes it as a string to htmlOUT.getJS. If the page has no such element, the script throws and
 * getJS is never called.
 */
fun sendOnCallMessage(wv: WebView) {
    wv.loadUrl(
        "javascript:window.htmlOUT.getJS(document.getElementById('msmId').getAttribute('Value').toString());"
    )
}
