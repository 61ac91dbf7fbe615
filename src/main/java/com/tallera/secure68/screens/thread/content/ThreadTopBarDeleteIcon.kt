/*
 * Keeps a composable lambda that draws the default delete icon, labelled "Delete messages".
 */
package com.tallera.secure68.screens.thread.content

import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.runtime.Composable

internal val ThreadTopBarDeleteIcon = @Composable {
    // No tint is given, so the color follows the enclosing content color.
    Icon(
        Icons.Default.Delete,
        contentDescription = "Delete messages"
    )
}
