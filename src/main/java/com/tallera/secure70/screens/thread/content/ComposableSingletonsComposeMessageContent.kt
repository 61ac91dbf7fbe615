/*
 * Shared icon lambdas for the message compose area, each drawn in the theme's onPrimary color to
 * suit a primary-colored background.
 */
package com.tallera.secure70.screens.thread.content

import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Comment
import androidx.compose.material.icons.filled.Send
import androidx.compose.runtime.Composable

val sendIcon: @Composable (() -> Unit) = { Icon(Icons.Filled.Send, "Send", tint = MaterialTheme.colors.onPrimary) }

/**
 * The description names the quick-phrase action, not the comment glyph, so screen readers announce
 * what tapping does.
 */
val commentIcon: @Composable (() -> Unit) = { Icon(Icons.Filled.Comment, "Add quick phrase", tint = MaterialTheme.colors.onPrimary) }
