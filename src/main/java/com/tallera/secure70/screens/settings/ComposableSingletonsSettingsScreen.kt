/*
 * Groups the settings screen's photo placeholder icon and its three photo menu row contents into
 * one object, so callers reach each composable lambda through a single name.
 */
package com.tallera.secure70.screens.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

// Shared composable lambdas used by the settings screen's photo menu
internal object ComposableSingletonsSettingsScreen {
    internal val contactPhotoIcon: @Composable () -> Unit = editContactPhotoIcon

    internal val cameraMenuItem: @Composable RowScope.() -> Unit = fromCameraMenuItem

    internal val galleryMenuItem: @Composable RowScope.() -> Unit = fromGalleryMenuItem

    internal val deleteMenuItem: @Composable RowScope.() -> Unit = deletePhotoMenuItem
}
