/*
 * Draws the default select-all icon labelled "Select all". It sets no tint or modifier, leaving
 * the size and color to Icon's defaults.
 */
package com.tallera.secure67.screens.thread.content

import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SelectAll
import androidx.compose.runtime.Composable

@Composable
internal fun ThreadTopBarSelectAllIcon() {
    Icon(
        imageVector = Icons.Default.SelectAll,
        contentDescription = "Select all",
    )
}
