package com.tallera.secure70.screens.webView

import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import com.tallera.secure70.R

/**
 * The menu icon of a top bar that opens the navigation drawer.
 */
@Composable
fun HamburgerMenuIcon() {
    Icon(
        imageVector = ImageVector.vectorResource(id = R.drawable.ic_baseline_menu_24),
        contentDescription = stringResource(R.string.open_drawer)
    )
}
