/*
 * Keeps the Help screen's title text and a top app bar built from it as reusable composable
 * lambdas; HelpScreen passes helpTopBar to its Scaffold.
 */
package com.tallera.secure67.screens.help

import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import com.tallera.common.composables.SingleLineTextWithEllipsis

internal object ComposableSingletonsHelpScreen {
    val helpTitle: @Composable () -> Unit = {
        SingleLineTextWithEllipsis("Help")
    }
    /**
     * The title reuses helpTitle, the shared "Help" text.
     */
    val helpTopBar: @Composable () -> Unit = {
        TopAppBar(
            title = helpTitle,
        )
    }
}
