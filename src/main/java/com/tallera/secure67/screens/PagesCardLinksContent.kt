/*
 * Draws the drawer's link rows from the login result's configuration and decides, for each row,
 * how a tap opens its URL. Reading loginResultState.value inside the composable ties recomposition
 * to that state, so a new login result redraws the list. A tap either routes to the in-app web
 * screen through the view model, passing its authenticated post data, or hands the URL to another
 * app through an ACTION_VIEW intent.
 */
package com.tallera.secure67.screens

import android.content.Intent
import android.net.Uri
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Link
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.tallera.secure67.ReleaseViewModel
import com.tallera.secure67.networking.responseClasses.LoginResult

/**
 * Body of the drawer's AnimatedVisibility block for links. It lists one row per menuUrls entry, indented 32dp.
 */
class PagesCardLinksContent(
    private val loginResultState: State<LoginResult>,
    private val releaseViewModel: ReleaseViewModel,
    private val closeDrawer: () -> Unit
) {
    @Composable
    operator fun invoke() {
        Column(
            modifier = Modifier.padding(start = 32.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            // An empty menuUrls list leaves the column empty, with no placeholder row.
            loginResultState.value.data.configuration.menuUrls.forEach {
                // The context is read here during composition because LocalContext.current can
                // only be read in composable code, and the onClick lambda below is not composable.
                val context = LocalContext.current

                PagesRow(
                    onClick = {
                        var url = it.menuURL

                        // Links without a scheme default to http, or to https when authenticated
                        if (!url.startsWith("http://") && !url.startsWith("https://"))
                            url = if (it.menuURLAuthentication == 1) "https://$url" else "http://$url"

                        // Authenticated links open in the in-app web view, others in an external app
                        if (it.menuURLAuthentication == 1) {
                            releaseViewModel.actions.navigateToTalleraWeb(
                                url,
                                it.menuURLName,
                                releaseViewModel.getAuthenticatedPostData()
                            )
                            // The drawer closes only on this branch; the external-intent branch
                            // leaves it open.
                            closeDrawer.invoke()
                        } else {
                            val intent = Intent(Intent.ACTION_VIEW)
                            intent.data = Uri.parse(url)
                            context.startActivity(intent)
                        }
                    },
                    label = it.menuURLName,
                    icon = { Icon(Icons.Filled.Link, contentDescription = null) },
                    overlayActive = false
                )
            }
        }
    }
}
