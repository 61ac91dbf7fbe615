/*
 * Renders an expand/collapse arrow tinted with the theme's primary colour, chosen from a Boolean
 * held in a caller-owned MutableState.
 */
package com.tallera.secure68.screens

import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

class LinksExpandIcon(private val linksExpanded: MutableState<Boolean>) {

    @Composable
    operator fun invoke() {
        Icon(
            if (linksExpanded.value) Icons.Filled.ExpandLess else Icons.Filled.ExpandMore,
            "Open/close links",
            tint = MaterialTheme.colors.primary
        )
    }
}
