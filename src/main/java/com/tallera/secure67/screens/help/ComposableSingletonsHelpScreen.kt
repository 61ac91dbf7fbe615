package com.tallera.secure67.screens.help

import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import com.tallera.common.composables.SingleLineTextWithEllipsis

internal object ComposableSingletonsHelpScreen {
    val lambda1: @Composable () -> Unit = {
        SingleLineTextWithEllipsis("Help")
    }
    /**
     * The title reuses lambda1, the shared "Help" text.
     */
    val lambda2: @Composable () -> Unit = {
        TopAppBar(
            title = lambda1,
        )
    }
}
