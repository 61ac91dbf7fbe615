/*
 * Draws the filled comment icon with the accessibility label "Add quick phrase".
 */
package com.tallera.secure67.screens.thread.content

import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Comment
import androidx.compose.runtime.Composable

@Composable
internal fun EnterMessageSectionCommentIcon() {
    // The tint comes from the theme's onPrimary color, so it follows the active palette rather
    // than a fixed color.
    Icon(
        imageVector = Icons.Filled.Comment,
        contentDescription = "Add quick phrase",
        tint = MaterialTheme.colors.onPrimary,
    )
}
