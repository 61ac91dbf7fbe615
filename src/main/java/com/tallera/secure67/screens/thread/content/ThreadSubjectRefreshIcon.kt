/*
 * Draws the default refresh icon, labelled "Refresh messages" for accessibility, at a fixed size.
 */
package com.tallera.secure67.screens.thread.content

import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun ThreadSubjectRefreshIcon() {
    // 32dp replaces Icon's default 24dp size; because no tint is passed, the color comes from the
    // current content color.
    val iconModifier = Modifier.size(32.dp)
    Icon(
        imageVector = Icons.Default.Refresh,
        contentDescription = "Refresh messages",
        modifier = iconModifier,
    )
}
