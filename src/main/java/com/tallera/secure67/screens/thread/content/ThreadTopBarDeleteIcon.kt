/*
 * Draws the default delete icon labelled "Delete messages". Without a tint or modifier, it uses
 * Icon's default size and the surrounding content color.
 */
package com.tallera.secure67.screens.thread.content

import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.runtime.Composable

@Composable
internal fun ThreadTopBarDeleteIcon() {
    Icon(
        imageVector = Icons.Default.Delete,
        contentDescription = "Delete messages",
    )
}
