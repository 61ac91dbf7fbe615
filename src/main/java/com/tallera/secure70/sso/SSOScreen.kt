/*
 * Shows an SSO login page in a full-screen dialog that holds a WebView, with a title bar whose
 * back icon calls goToAccounts. A view model built from a factory that receives goToAccounts
 * supplies three things: the error and show callbacks handed to SSOWebClient, a dialog state drawn
 * above the page, and the call that loads authResource with data into the WebView. A loading
 * dialog starts from showLoading and, only when showLoading is true, then tracks the inverse of
 * model.showSso.
 */
package com.tallera.secure70.sso

import android.content.Context
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Scaffold
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel
import com.tallera.common.composables.LoadingMsmDialog
import com.tallera.common.composables.SingleLineTextWithEllipsis
import com.tallera.common.composables.SnackbarState
import com.tallera.secure70.models.SSORequestData

/**
 * Implements the primary webview to support SSO authentication, along with the client to manage it.
 *
 * onTokenRetrieved | Callback function to handle token retrieval
 * authResource | The URL for SSO authentication
 * data | Compound class containing all parameters for SSO authentication
 * goToAccounts | Callback to return to the accounts screen
 * showLoading | Whether the loading dialog is shown while the SSO page is hidden
 * groupName | Name shown in the title bar
 */
@Composable
fun SSOScreen(
    // when authorization is successful this callback function will be called
    onTokenRetrieved: (token: String) -> Unit,
    authResource: String,
    data: SSORequestData,
    goToAccounts: () -> Unit,
    showLoading: Boolean,
    groupName: String
) {
    // Seeded once from showLoading; remember has no key, so a later change to the parameter does
    // not reset it.
    val (loading, setLoading) = remember { mutableStateOf(showLoading) }
    val coroutineScope = rememberCoroutineScope()
    val snackbarState = remember { SnackbarState(coroutineScope) }
    // viewModel returns the instance already held by the current owner, so the factory, and the
    // goToAccounts it captures, only matter on first creation.
    val model: SSOViewModel = viewModel(factory = SSOViewModel.factory(goToAccounts))

    // Reruns whenever showSso changes: false sets loading true and true sets it false. When
    // showLoading is false, loading stays false throughout.
    LaunchedEffect(model.showSso.value) {
        if(showLoading) {
            setLoading(!model.showSso.value)
        }
    }

    // Remembered without keys, so the client keeps the first onTokenRetrieved, authResource and
    // data even if later recompositions pass new ones.
    val client = remember {
        SSOWebClient(
            onTokenRetrieved,
            model.ssoUserLoginError(authResource, data),
            model.showSso(),
            snackbarState::setDismissibleSnackbar
        )
    }
    // Drawn before the SSO dialog below, alongside the loading dialog when that is shown.
    model.dialogState.DialogDisplay()
    if(loading) {
        LoadingMsmDialog()
    }
    // The empty dismiss handler keeps back presses and outside taps from closing the dialog, so
    // the shown exit is the back icon. Turning off platform default width lets it fill the screen.
    Dialog(
        onDismissRequest = { },
        properties = DialogProperties(
            usePlatformDefaultWidth = false
        )
    ) {
        // The scaffold uses the same host state as snackbarState, so snackbars the client raises
        // appear here. In the WebView factory, the client is set before postSSOUrl so that the
        // first load already runs through it.
        Scaffold(
            modifier = Modifier.fillMaxSize(),
            scaffoldState = rememberScaffoldState(snackbarHostState = snackbarState.snackbarHostState),
            topBar = {
                TopAppBar (
                    title = {
                        SingleLineTextWithEllipsis(text = "Login: $groupName")
                    },
                    actions = {
                        IconButton(onClick = goToAccounts) {
                            // Back press
                            Icon(
                                imageVector = Icons.Filled.ArrowBack,
                                contentDescription = "back"
                            )
                        }
                    }
                )
            },
            content = { paddingValues ->
                AndroidView(
                    factory = {
                        context: Context ->
                        val webView = WebView(context)
                        webView.settings.builtInZoomControls = false
                        webView.settings.javaScriptEnabled = true
                        webView.settings.domStorageEnabled = true
                        webView.layoutParams = ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                        webView.webViewClient = client
                        model.postSSOUrl(webView, authResource, data)
                        webView
                    },
                    modifier = Modifier.padding(paddingValues)
                )
            }
        )
    }
}
