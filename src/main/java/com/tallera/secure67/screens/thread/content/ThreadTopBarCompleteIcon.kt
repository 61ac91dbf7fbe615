/*
 * Draws the default check icon labelled "Complete messages". It passes no tint or modifier, so the
 * size and color come from Icon's defaults.
 */
package com.tallera.secure67.screens.thread.content

import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.runtime.Composable

@Composable
internal fun ThreadTopBarCompleteIcon() {
    Icon(
        imageVector = Icons.Default.Check,
        contentDescription = "Complete messages",
    )
}
