/*
 * Keeps a composable lambda that draws the default forward icon, labelled "Forward messages".
 */
package com.tallera.secure68.screens.thread.content

import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Forward
import androidx.compose.runtime.Composable

internal val ThreadTopBarForwardIcon = @Composable {
    // No tint is given, so the color follows the enclosing content color.
    Icon(
        Icons.Default.Forward,
        contentDescription = "Forward messages"
    )
}
