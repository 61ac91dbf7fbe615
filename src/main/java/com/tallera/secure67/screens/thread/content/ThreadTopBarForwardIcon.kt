/*
 * Draws the default forward icon labelled "Forward messages". No tint or modifier is given, so
 * Icon's default size and content color apply.
 */
package com.tallera.secure67.screens.thread.content

import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Forward
import androidx.compose.runtime.Composable

@Composable
internal fun ThreadTopBarForwardIcon() {
    Icon(
        imageVector = Icons.Default.Forward,
        contentDescription = "Forward messages",
    )
}
