/*
 * Draws the default cancel icon labelled "Cancel". With no tint or modifier, it takes Icon's
 * default size and the current content color.
 */
package com.tallera.secure67.screens.thread.content

import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.runtime.Composable

@Composable
internal fun ThreadTopBarCancelIcon() {
    Icon(
        imageVector = Icons.Default.Cancel,
        contentDescription = "Cancel",
    )
}
