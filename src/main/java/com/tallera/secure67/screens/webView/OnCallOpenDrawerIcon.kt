/*
 * Draws the Material Menu icon labelled "Open drawer"; unlike OpenDrawerIcon it passes no
 * modifier, so the Icon keeps its default size.
 */
package com.tallera.secure67.screens.webView

import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu
import androidx.compose.runtime.Composable

@Composable
fun OnCallOpenDrawerIcon() {
    Icon(
        imageVector = Icons.Filled.Menu,
        contentDescription = "Open drawer"
    )
}
