/*
 * Draws the expand/collapse chevron for the links section from the shared linksExpanded state:
 * ExpandLess while the list is open and ExpandMore while it is closed. Because the state is read
 * inside the composable, each toggle recomposes the icon.
 */
package com.tallera.secure67.screens

import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

class PagesCardLinksIcon(
    private val linksExpanded: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        Icon(
            if (linksExpanded.value) Icons.Filled.ExpandLess else Icons.Filled.ExpandMore,
            contentDescription = "Open/close links",
            tint = MaterialTheme.colors.primary
        )
    }
}
