/*
 * Lists the configured menu links as a column indented by 32dp, with one icon-less row per entry
 * in the login result's menuUrls, in list order. Each row gets its own MenuUrlAction, built with
 * the view model, the drawer-closing callback and the current Android context, so tapping a row
 * opens that row's link.
 */
package com.tallera.secure68.screens

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.tallera.secure68.ReleaseViewModel
import com.tallera.secure68.networking.responseClasses.LoginResult

class PagesCardLinksContent(
    private val loginResultState: State<LoginResult>,
    private val releaseViewModel: ReleaseViewModel,
    private val closeDrawer: () -> Unit
) {

    @Composable
    operator fun invoke(animatedVisibilityScope: AnimatedVisibilityScope) {
        Column(
            modifier = Modifier.padding(start = 32.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Reading the State here recomposes the list when the login result changes; an empty
            // menuUrls list leaves the column blank.
            loginResultState.value.data.configuration.menuUrls.forEach { url ->
                PagesRow(
                    icon = {},
                    label = url.menuURLName,
                    overlayActive = false,
                    onClick = MenuUrlAction(url, releaseViewModel, closeDrawer, LocalContext.current)
                )
            }
        }
    }
}
