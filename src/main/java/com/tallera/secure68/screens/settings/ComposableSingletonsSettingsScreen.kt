/*
 * Holds reusable composable lambdas for the settings screen's contact-photo controls: one
 * standalone icon for editing the photo and three row contents for a photo-source menu. Each is a
 * property of a singleton object, so every caller gets the same lambda instance rather than a new
 * one built on each recomposition.
 */
package com.tallera.secure68.screens.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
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

@Suppress("ktlint:standard:function-naming")
object ComposableSingletonsSettingsScreenKt {
    /**
     * The 56dp size is applied before the 8dp padding, so the glyph itself draws in about 40dp;
     * the fixed black tint overrides the surrounding content color.
     */
    internal val editContactPhotoIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.AddPhotoAlternate,
            contentDescription = "Edit contact photo",
            tint = Color.Black,
            modifier = Modifier
                .size(56.dp)
                .padding(8.dp)
        )
    }

    /**
     * The RowScope receiver means this can only be invoked where a Row scope is available; it lays
     * out an icon, an 8dp gap, then the label.
     */
    internal val fromCameraMenuItem: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.Camera,
            contentDescription = "Take picture"
        )
        Spacer(modifier = Modifier.size(8.dp))
        Text(text = "From camera")
    }

    /**
     * Uses the same image as the edit-photo icon but with its own content description for
     * accessibility services.
     */
    internal val fromGalleryMenuItem: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.AddPhotoAlternate,
            contentDescription = "Select picture"
        )
        Spacer(modifier = Modifier.size(8.dp))
        Text(text = "From gallery")
    }

    /**
     * Follows the same icon, spacer and label layout as the other menu rows.
     */
    internal val deletePhotoMenuItem: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.DeleteForever,
            contentDescription = "Delete picture"
        )
        Spacer(modifier = Modifier.size(8.dp))
        Text(text = "Delete current photo")
    }
}
