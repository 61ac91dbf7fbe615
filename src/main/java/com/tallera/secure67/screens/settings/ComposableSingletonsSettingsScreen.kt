/*
 * Holds composable lambdas as object fields, created once and reused by each caller; one draws the
 * contact photo icon, and three lay out photo menu rows as icon, gap and label.
 */
package com.tallera.secure67.screens.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddPhotoAlternate
import androidx.compose.material.icons.filled.Camera
import androidx.compose.material.icons.filled.DeleteForever
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

// Contact photo placeholder icon and the photo menu items of the settings screen.
object ComposableSingletonsSettingsScreen {
    /**
     * Size 56dp with 8dp padding on each side leaves a 40dp area for the icon glyph, drawn in
     * black.
     */
    internal val editContactPhotoIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.AddPhotoAlternate, "Edit contact photo",
            Modifier
                .size(56.dp)
                .padding(8.dp),
            Color.Black
        )
    }

    /**
     * The RowScope receiver means each menu lambda runs inside a Row-based slot, which places
     * icon, 8dp spacer and label side by side.
     */
    internal val fromCameraMenuItem: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.Camera, "Take picture")
        Spacer(Modifier.size(8.dp))
        Text("From camera")
    }

    internal val fromGalleryMenuItem: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.AddPhotoAlternate, "Select picture")
        Spacer(Modifier.size(8.dp))
        Text("From gallery")
    }

    /**
     * Defines only the row's content; no click handling is attached here.
     */
    internal val deletePhotoMenuItem: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.DeleteForever, "Delete picture")
        Spacer(Modifier.size(8.dp))
        Text("Delete current photo")
    }
}
