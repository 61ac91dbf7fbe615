/*
 * Hosts a web page inside a Compose screen, with a loading dialog and a floating button that
 * appears only on pages whose URL contains "oncallshifts". The WebView is built once in the
 * AndroidView factory, loads isUrl and is stored in state so the button can pass it to
 * sendOnCallMessage. Its client flips loadingVisible and newMessageFabVisible as pages start and
 * finish, and keeps navigation on the scheme, host and port of isUrl. Pages talk back to the app
 * through the htmlOUT bridge, which receives the snackbar setter and navigateToNewMessage.
 */
package com.tallera.secure67.screens.webView

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.KeyEvent
import android.view.View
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
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import com.tallera.common.composables.LoadingMsmDialog
import com.tallera.common.composables.SnackbarState
import com.tallera.secure67.R

@Composable
fun OnCallWebScreen(
    isUrl: String,
    openDrawer: () -> Unit,
    navigateToNewMessage: (String) -> Unit
) {
    // Starts true so the dialog covers the first load before any page callback has run.
    var loadingVisible by remember { mutableStateOf(true) }
    // Stays false until a finished page URL contains "oncallshifts", and is reset on every other
    // finished page.
    var newMessageFabVisible by remember { mutableStateOf(false) }
    // Null until the factory has run; it is assigned right after the first loadUrl.
    var webView by remember { mutableStateOf<WebView?>(null) }
    val coroutine = rememberCoroutineScope()
    // The snackbar host state is shared with the scaffold, so snackbars raised from page script
    // through the bridge show in this Scaffold.
    val snackbarState = remember { SnackbarState(coroutine) }
    val scaffoldState =
        rememberScaffoldState(snackbarHostState = snackbarState.snackbarHostState)

    Scaffold(
        modifier = Modifier.fillMaxSize(),
        scaffoldState = scaffoldState,
        topBar = { TopAppBar(
            title = { Text(stringResource(id = R.string.title_oncall_calrndar)) },
            navigationIcon = {
                IconButton(onClick = { openDrawer() }) {
                    Icon(Icons.Filled.Menu, "")
                }
            }
        )},
        floatingActionButton = {
            if (newMessageFabVisible) {
                // The button appears only after onPageFinished, and that callback follows the
                // factory's assignment of webView, so the non-null assertion holds when it is
                // clicked.
                FloatingActionButton(
                    onClick = { sendOnCallMessage(webView!!) },
                    backgroundColor = MaterialTheme.colors.primary
                ) {
                    Text("+", color = Color.White, fontSize = 50.sp)
                }
            }
        }
    ) { paddingValues ->
        AndroidView(
            modifier = Modifier.padding(paddingValues),
            factory = {
                WebView(it).apply {
                    // Back key navigates back within the web view history
                    setOnKeyListener(object : View.OnKeyListener {
                        // The back press is consumed only when there is web history; returning
                        // false lets it fall through to the rest of the app.
                        override fun onKey(view: View?, keyCode: Int, event: KeyEvent): Boolean {
                            if (event.action == KeyEvent.ACTION_DOWN) {
                                if (keyCode == KeyEvent.KEYCODE_BACK) {
                                    if (canGoBack()) {
                                        goBack()
                                        return true
                                    }
                                }
                            }
                            return false
                        }
                    })

                    // JavaScript is needed both by the page and by the javascript: URLs this
                    // screen loads itself.
                    settings.javaScriptEnabled = true
                    settings.builtInZoomControls = false
                    // The name "htmlOUT" has to match window.htmlOUT in the script sent by
                    // sendOnCallMessage.
                    addJavascriptInterface(
                        OncallJavaScriptInterface(
                            snackbarState::setDismissibleSnackbar,
                            navigateToNewMessage
                        ),
                        "htmlOUT"
                    )
                    layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                    webViewClient = object : WebViewClient() {
                        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                            loadingVisible = true
                        }

                        // Navigation stays on the origin of isUrl, since pages here can reach htmlOUT;
                        // links to other origins open outside the app.
                        @Deprecated("Deprecated in Java")
                        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                            // A null URL returns true, which cancels that load. An explicit port
                            // counts as a different origin even if it is the scheme's default,
                            // because Uri.getPort returns -1 when no port is written.
                            val target = Uri.parse(url ?: return true)
                            val start = Uri.parse(isUrl)
                            val otherOrigin = !target.scheme.equals(start.scheme, ignoreCase = true) ||
                                !target.host.equals(start.host, ignoreCase = true) ||
                                target.port != start.port
                            // Returning true stops the WebView from loading the link after handing
                            // it off; false lets same-origin links load in place.
                            if (otherOrigin) view?.context?.startActivity(Intent(Intent.ACTION_VIEW, target))
                            return otherOrigin
                        }

                        override fun onPageFinished(view: WebView?, url: String?) {
                            // This is a plain substring match anywhere in the URL, query included.
                            // On a match, the injected script hides the first element with class
                            // header-button.
                            if (url != null && url.contains("oncallshifts")) {
                                newMessageFabVisible = true
                                // Hide the page's own header button on the shifts page
                                view?.loadUrl("javascript:(function() { document.getElementsByClassName('header-button')[0].style.display='none'; })()")
                            } else {
                                newMessageFabVisible = false
                            }
                            // Runs after every finished page, so the dialog clears even when the
                            // FAB is hidden.
                            loadingVisible = false
                        }
                    }
                }.also {
                    // The factory runs only once, so recomposition does not reload the start page.
                    it.loadUrl(isUrl)
                    webView = it
                }
            }
        )

        // The dialog is drawn over the WebView while a page is loading.
        if (loadingVisible) {
            LoadingMsmDialog()
        }
    }
}

/**
 * Reads the Value attribute of the page element with id msmId and hands it, as a string, to getJS
 * on the htmlOUT bridge.
 */
fun sendOnCallMessage(wv: WebView) {
    wv.loadUrl("javascript:window.htmlOUT.getJS(document.getElementById('msmId').getAttribute('Value').toString());")
}
