/*
 * Draws the filled send icon with the accessibility label "Send".
 */
package com.tallera.secure67.screens.thread.content

import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Send
import androidx.compose.runtime.Composable

@Composable
internal fun EnterMessageSectionSendIcon() {
    // The tint uses the theme's onPrimary color, so it changes with whichever palette the
    // enclosing MaterialTheme supplies.
    Icon(
        imageVector = Icons.Filled.Send,
        contentDescription = "Send",
        tint = MaterialTheme.colors.onPrimary,
    )
}
