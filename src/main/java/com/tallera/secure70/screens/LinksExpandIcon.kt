/*
 * Renders the links header chevron from a MutableState<Boolean> shared with ToggleLinksAction, so
 * both must be given the same state object for the icon to follow each tap.
 */
package com.tallera.secure70.screens

import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * Expand/collapse icon for the links section header.
 */
class LinksExpandIcon(private val linksExpanded: MutableState<Boolean>) {
    @Composable
    operator fun invoke() {
        // Reading linksExpanded.value during composition makes the icon recompose on every toggle:
        // true shows ExpandLess, false shows ExpandMore.
        Icon(
            imageVector = if (linksExpanded.value) Icons.Filled.ExpandLess
            else Icons.Filled.ExpandMore,
            contentDescription = "Open/close links",
            tint = MaterialTheme.colors.primary
        )
    }
}
