/*
 * Draws a star icon in full content colour when contacts are selected, and at disabled alpha
 * otherwise. It only shows the state and handles no clicks itself.
 */
package com.tallera.secure68.screens.contacts

import androidx.compose.material.ContentAlpha
import androidx.compose.material.Icon
import androidx.compose.material.LocalContentColor
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.runtime.Composable

@Composable
internal fun ContactsSelectedIcon(contactsSelected: Boolean) = Icon(
    Icons.Default.Star,
    "Modify circle",
    tint = if (contactsSelected)
        LocalContentColor.current
    else
        LocalContentColor.current.copy(alpha = ContentAlpha.disabled)
)
