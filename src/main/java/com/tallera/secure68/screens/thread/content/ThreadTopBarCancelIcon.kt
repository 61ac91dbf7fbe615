/*
 * Keeps a composable lambda that draws the default cancel icon, labelled "Cancel".
 */
package com.tallera.secure68.screens.thread.content

import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.runtime.Composable

internal val ThreadTopBarCancelIcon = @Composable {
    // No tint is passed, so the icon takes the surrounding content color.
    Icon(
        Icons.Default.Cancel,
        contentDescription = "Cancel"
    )
}
