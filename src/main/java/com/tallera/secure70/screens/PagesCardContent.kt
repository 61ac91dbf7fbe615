/*
 * Lists the menu URLs from the current login result's configuration as drawer rows in a
 * left-padded column. Each row gets a click handler that closes the drawer and opens its URL.
 */
package com.tallera.secure70.screens

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.tallera.secure70.ReleaseViewModel
import com.tallera.secure70.networking.resultClasses.LoginResult

internal class PagesCardContent(
    private val loginResultState: State<LoginResult>,
    private val releaseViewModel: ReleaseViewModel,
    private val closeDrawer: () -> Unit
) {
    @Composable
    operator fun invoke(scope: AnimatedVisibilityScope) {
        Column (
            modifier = Modifier.padding(start = 32.dp)
        ) {
            // Reading State.value here makes the rows recompose when the login result changes. An
            // empty menuUrls list leaves the column empty.
            loginResultState.value.configuration.menuUrls.forEach { url ->
                PagesRow(
                    icon = ComposableSingletons.DrawerContentLambdas.webLinkIcon,
                    label = url.menuUrlName,
                    overlayActive = false,
                    onClick = PagesCardUrlClick(
                        url,
                        releaseViewModel,
                        closeDrawer,
                        LocalContext.current
                    )
                )
            }
        }
    }
}
