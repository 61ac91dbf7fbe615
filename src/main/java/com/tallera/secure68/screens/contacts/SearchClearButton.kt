/*
 * Shows a close icon button that empties the search text through the caller's setter.
 */
package com.tallera.secure68.screens.contacts

import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

@Composable
internal fun SearchClearButton(setSearchText: (String) -> Unit) {
    // This is keyed on setSearchText, so the click handler is rebuilt only when the setter
    // changes.
    val clearSearchText = remember(setSearchText) { ClearSearchTextAction(setSearchText) }
    IconButton(onClick = clearSearchText, content = { Icon(Icons.Default.Close, "Cancel search") })
}
