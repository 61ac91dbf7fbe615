package com.tallera.secure70.screens.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

// Shared composable lambdas used by the settings screen's photo menu
internal object ComposableSingletonsSettingsScreen {
    /**
     * Each entry refers to one shared top-level lambda, so callers reuse a single instance.
     */
    internal val lambda_1: @Composable () -> Unit = editContactPhotoIcon

    internal val lambda_2: @Composable RowScope.() -> Unit = fromCameraMenuItem

    internal val lambda_3: @Composable RowScope.() -> Unit = fromGalleryMenuItem

    internal val lambda_4: @Composable RowScope.() -> Unit = deletePhotoMenuItem
}
