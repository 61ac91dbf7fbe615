/*
 * Holds the Enter Password screen's fixed composable pieces as lambda values: a one-line title, a
 * manage-accounts icon with an accessibility description, and a RowScope text label that fits
 * row-scoped slots such as button content.
 */
package com.tallera.secure67.screens.enterPassword

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ManageAccounts
import androidx.compose.runtime.Composable
import com.tallera.common.composables.SingleLineTextWithEllipsis

internal object ComposableSingletonsEnterPasswordScreen {
    val enterPasswordTitle: @Composable () -> Unit = {
        SingleLineTextWithEllipsis("Enter Password")
    }
    val accountsIcon: @Composable () -> Unit = {
        Icon(
            Icons.Filled.ManageAccounts, contentDescription = "accounts"
        )
    }
    val loginLabel: @Composable RowScope.() -> Unit = {
        Text("Login")
    }
}
