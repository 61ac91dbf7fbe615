package com.tallera.secure70.screens.dialer

import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu
import androidx.compose.runtime.Composable
import com.tallera.common.composables.SingleLineTextWithEllipsis

/**
 * Composable lambdas of the dialer screen that capture nothing, created once and shared.
 */
object ComposableSingletonsDialerScreenKt {

    /** Screen title. */
    internal val phoneDialerTitle: @Composable () -> Unit = {
        SingleLineTextWithEllipsis("Phone Dialer")
    }

    /** Navigation drawer icon. */
    internal val openDrawerIcon: @Composable () -> Unit = {
        Icon(
            Icons.Filled.Menu, "Open drawer"
        )
    }
}
