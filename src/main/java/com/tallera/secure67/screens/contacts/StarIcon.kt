/*
 * Star icon for the circle action, drawn in the full content color when contacts are selected and
 * dimmed otherwise.
 */
package com.tallera.secure67.screens.contacts

import androidx.compose.material.ContentAlpha
import androidx.compose.material.Icon
import androidx.compose.material.LocalContentColor
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.runtime.Composable

@Composable
internal fun StarIcon(contactsSelected: Boolean) {
    // Both tints derive from LocalContentColor, so the icon follows the surrounding theme and only
    // the alpha differs.
    val tint = if (contactsSelected) {
        LocalContentColor.current
    } else {
        LocalContentColor.current.copy(alpha = ContentAlpha.disabled)
    }
    Icon(
        imageVector = Icons.Default.Star,
        contentDescription = "Modify circle",
        tint = tint
    )
}
