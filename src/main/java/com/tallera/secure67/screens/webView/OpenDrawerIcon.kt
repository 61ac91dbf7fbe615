/*
 * Draws the Material Menu icon labelled "Open drawer" at a fixed 32 dp; it is the same icon as
 * OnCallOpenDrawerIcon but sized explicitly.
 */
package com.tallera.secure67.screens.webView

import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun OpenDrawerIcon() {
    Icon(
        imageVector = Icons.Filled.Menu,
        contentDescription = "Open drawer",
        modifier = Modifier.size(32.dp)
    )
}
