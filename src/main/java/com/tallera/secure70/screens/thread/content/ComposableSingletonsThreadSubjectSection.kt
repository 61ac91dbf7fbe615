/*
 * Defines the thread subject section's refresh icon once, as a top-level composable lambda that
 * any icon slot can reuse.
 */
package com.tallera.secure70.screens.thread.content

import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Set explicitly to 32 dp, and given no tint, so it takes the surrounding content color.
 */
val refreshIcon: @Composable (() -> Unit) = {
    Icon(
        Icons.Default.Refresh,
        "Refresh messages",
        modifier = Modifier.size(32.dp),
    )
}
