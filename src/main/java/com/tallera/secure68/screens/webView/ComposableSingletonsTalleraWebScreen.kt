/*
 * Keeps a 32 dp menu icon lambda as an object field, so one instance is reused wherever it is
 * passed.
 */
package com.tallera.secure68.screens.webView

import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object ComposableSingletonsTalleraWebScreen {
    val openDrawerIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.Menu, "Open drawer", Modifier.size(32.dp))
    }
}
