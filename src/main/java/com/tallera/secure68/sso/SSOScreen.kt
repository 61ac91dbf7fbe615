/*
 * Shows a full-screen login dialog for one group, with a WebView and a top bar whose close button
 * calls goToAccounts. The view model is built from goToAccounts and gives the web client its
 * callbacks. Once the WebView is created, the view model posts the login URL into it. The view
 * model's showSso value drives the loading overlay. One SnackbarState is shared between the
 * Scaffold's snackbar host and the web client, so the client's messages appear inside the dialog.
 */
package com.tallera.secure68.sso

import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Scaffold
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel
import com.tallera.common.composables.LoadingMsmDialog
import com.tallera.common.composables.SingleLineTextWithEllipsis
import com.tallera.common.composables.SnackbarState
import com.tallera.secure68.R
import com.tallera.secure68.models.SSORequestData

// Displays the composables contained in the SSO Dialog
@Composable
fun SSOScreen(
    onTokenRetrieved: (String) -> Unit,
    authResource: String,
    data: SSORequestData,
    goToAccounts: () -> Unit,
    showLoading: Boolean,
    groupName: String
) {
    // remember keeps the first showLoading value, so later changes to the parameter do not reset
    // this flag.
    val loading = remember { mutableStateOf(showLoading) }
    val coroutineScope = rememberCoroutineScope()
    val snackBarState: SnackbarState = remember { SnackbarState(coroutineScope) }
    val ssoViewModel = viewModel<SSOViewModel>(factory = SSOViewModelFactory(goToAccounts))

    // Re-runs each time showSso changes. With showLoading true, showSso false gives loading true
    // and showSso true gives loading false. With showLoading false the flag never changes.
    LaunchedEffect(ssoViewModel.showSso.value) {
        if (showLoading) loading.value = !ssoViewModel.showSso.value
    }

    // Remembered without keys, so its arguments are read only once. Later values of
    // onTokenRetrieved, authResource or data do not reach this client.
    val ssoWebClient = remember {
        SSOWebClient(onTokenRetrieved, ssoViewModel.ssoUserLoginError(authResource, data), ssoViewModel.showSso(), snackBarState::setDismissibleSnackbar)
    }

    ssoViewModel.dialogState.DialogDisplay()

    // Drawn over the SSO dialog for as long as the flag above is true.
    if (loading.value) {
        LoadingMsmDialog()
    }

    /*
    Using an empty onDismissRequest will also prevent dismissing the dialog on touch outside.
     */

    Dialog(
        onDismissRequest = { },
        properties = DialogProperties(
            usePlatformDefaultWidth = false
        )
    ) {
        // Built on the shared snackbar host, so snackbars raised by the web client show in this
        // Scaffold.
        Scaffold(
            modifier = Modifier.fillMaxSize(),
            scaffoldState = rememberScaffoldState(snackbarHostState = snackBarState.snackbarHostState),
            topBar = {
                TopAppBar(
                    title = {
                        SingleLineTextWithEllipsis("Login: $groupName")
                    },
                    actions = {
                        IconButton(
                            onClick = { goToAccounts() },
                        ) {
                            Icon(
                                imageVector = Icons.Default.Close,
                                contentDescription = stringResource(id = R.string.combine_account_close_button),
                            )
                        }
                    }

                )
            },
            content = { contentPadding ->
                AndroidView(
                    factory = {
                        WebView(it).apply {
                            // The login pages load here with JavaScript and DOM storage on and the
                            // zoom controls off.
                            settings.apply {
                                builtInZoomControls = false
                                javaScriptEnabled = true
                                domStorageEnabled = true
                            }
                            // Fills the AndroidView, which the Scaffold content padding keeps
                            // below the top bar.
                            layoutParams = ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT
                            )
                            // Set before the URL is posted, so this client handles events from the
                            // very first load rather than the default client.
                            webViewClient = ssoWebClient
                            // The factory runs only when the view is created, so the URL is posted
                            // once and not on each recomposition.
                            ssoViewModel.postSSOUrl(this, authResource, data)
                        }
                    },
                    modifier = Modifier.padding(contentPadding)
                )
            }
        )

    }
}
