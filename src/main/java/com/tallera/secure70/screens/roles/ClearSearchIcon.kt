/*
 * Draws a cancel icon that, when clicked, empties the shared search text but leaves search itself
 * open.
 */
package com.tallera.secure70.screens.roles

import androidx.compose.foundation.clickable
import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

internal class ClearSearchIcon(private var searchText: MutableState<String>) :
    @Composable() (() -> Unit) {
    @Composable
    override fun invoke() {
        Icon(
            Icons.Default.Cancel, "Clear search",
            modifier = Modifier
                .clickable(onClick = remember(searchText) { ClearSearchTextAction(searchText) })
        )
    }
}
