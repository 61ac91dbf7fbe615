/*
 * Draws the Material filled Create icon at a fixed 32 dp, labelled "Compose" for screen readers.
 */
package com.tallera.secure67.screens.webView

import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Create
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun ComposeIcon() {
    // Without the size modifier the icon would fall back to the Material default size of 24 dp.
    Icon(
        imageVector = Icons.Default.Create,
        contentDescription = "Compose",
        modifier = Modifier.size(32.dp)
    )
}
