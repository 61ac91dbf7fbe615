package com.tallera.secure70.screens.settings

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddPhotoAlternate
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

// Placeholder icon shown where the contact photo goes
internal val editContactPhotoIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.AddPhotoAlternate,
        contentDescription = "Edit contact photo",
        modifier = Modifier.size(size = 56.dp).padding(all = 8.dp),
        tint = Color.Black
    )
}
