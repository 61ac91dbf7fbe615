/*
 * Keeps a composable lambda that draws the filled send icon, labelled "Send" for accessibility
 * services.
 */
package com.tallera.secure68.screens.thread.content

import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Send
import androidx.compose.runtime.Composable

internal val EnterMessageSendIcon = @Composable {
    // The onPrimary tint matches content shown on primary-colored surfaces.
    Icon(Icons.Filled.Send, "Send", tint = MaterialTheme.colors.onPrimary)
}
