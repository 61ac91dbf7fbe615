/*
 * Keeps a composable lambda that draws the default refresh icon at a fixed size, labelled "Refresh
 * messages".
 */
package com.tallera.secure68.screens.thread.content

import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal val ThreadSubjectRefreshIcon = @Composable {
    // The size is fixed at 32dp. No tint is passed, so the color comes from the surrounding
    // LocalContentColor.
    Icon(
        Icons.Default.Refresh,
        contentDescription = "Refresh messages",
        modifier = Modifier.size(32.dp)
    )
}
