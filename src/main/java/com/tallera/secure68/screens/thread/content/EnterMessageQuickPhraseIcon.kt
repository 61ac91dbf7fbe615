/*
 * Keeps a composable lambda that draws the filled comment icon, labelled "Add quick phrase" for
 * screen readers.
 */
package com.tallera.secure68.screens.thread.content

import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Comment
import androidx.compose.runtime.Composable

internal val EnterMessageQuickPhraseIcon = @Composable {
    // The onPrimary tint is the Material color for content drawn on the primary color.
    Icon(Icons.Filled.Comment, "Add quick phrase", tint = MaterialTheme.colors.onPrimary)
}
