/*
 * Keeps a composable lambda that draws the default select-all icon, labelled "Select all".
 */
package com.tallera.secure68.screens.thread.content

import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SelectAll
import androidx.compose.runtime.Composable

internal val ThreadTopBarSelectAllIcon = @Composable {
    // No tint is given, so the color follows the enclosing content color.
    Icon(
        Icons.Default.SelectAll,
        contentDescription = "Select all"
    )
}
