/*
 * Trailing clear button for the search field; a tap empties the text through
 * ClearSearchTextAction.
 */
package com.tallera.secure67.screens.contacts

import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

@Composable
internal fun SearchIcon(setSearchText: (String) -> Unit) {
    // Keyed on setSearchText, so recomposition reuses the same action until the setter itself
    // changes.
    IconButton(onClick = remember(setSearchText) { ClearSearchTextAction(setSearchText) }) {
        Icon(imageVector = Icons.Default.Cancel, contentDescription = "Clear")
    }
}
