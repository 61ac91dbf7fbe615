/*
 * Keeps a composable lambda that draws the default check icon, labelled "Complete messages".
 */
package com.tallera.secure68.screens.thread.content

import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.runtime.Composable

internal val ThreadTopBarCompleteIcon = @Composable {
    // No tint is given, so the color follows the enclosing content color.
    Icon(
        Icons.Default.Check,
        contentDescription = "Complete messages"
    )
}
