/*
 * Keeps three composable lambdas as object fields, so each is created once and the same instance
 * is passed wherever it is used: a single-line title and two icons.
 */
package com.tallera.secure68.screens.webView

import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Create
import androidx.compose.material.icons.filled.Menu
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.tallera.common.composables.SingleLineTextWithEllipsis

internal object ComposableSingletonsOnCallWebScreen {
    val onCallTitle: @Composable () -> Unit = {
        SingleLineTextWithEllipsis("OnCall")
    }

    val openDrawerIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.Menu, "Open drawer")
    }

    /**
     * Only this icon overrides the default Icon size.
     */
    val composeIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Create, "Compose", Modifier.size(32.dp))
    }
}
