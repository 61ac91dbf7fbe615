/*
 * Draws the screen's navigation icon as a menu-icon button whose click calls the supplied
 * openDrawer callback.
 */
package com.tallera.secure70.screens.roles

import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu
import androidx.compose.runtime.Composable

internal class RolesScreenNavIcon(
    private val openDrawer: () -> Unit,
) {
    @Composable
    operator fun invoke() {
        // No content description is set, so the icon gives screen readers no label.
        IconButton(
            onClick = { openDrawer() },
            content = { Icon(imageVector = Icons.Filled.Menu, contentDescription = null) },
        )
    }
}
