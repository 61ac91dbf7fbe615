/*
 * Defines what the camera entry of the photo menu shows: an icon, an 8 dp gap, then its label.
 */
package com.tallera.secure70.screens.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Camera
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The RowScope receiver means it can only be called inside a Row, which places the icon, spacer
 * and text side by side.
 */
internal val fromCameraMenuItem: @Composable RowScope.() -> Unit = {
    Icon(imageVector = Icons.Default.Camera, contentDescription = "Take picture")
    Spacer(modifier = Modifier.size(size = 8.dp))
    Text(text = "From camera")
}
