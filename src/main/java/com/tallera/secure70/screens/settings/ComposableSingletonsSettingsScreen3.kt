/*
 * Defines what the gallery entry of the photo menu shows, laid out the same way as the camera
 * entry: icon, 8 dp gap, label.
 */
package com.tallera.secure70.screens.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddPhotoAlternate
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Uses the same icon as editContactPhotoIcon, but without that icon's 56 dp size and black tint,
 * so it takes the row's default look.
 */
internal val fromGalleryMenuItem: @Composable RowScope.() -> Unit = {
    Icon(imageVector = Icons.Default.AddPhotoAlternate, contentDescription = "Select picture")
    Spacer(modifier = Modifier.size(size = 8.dp))
    Text(text = "From gallery")
}
