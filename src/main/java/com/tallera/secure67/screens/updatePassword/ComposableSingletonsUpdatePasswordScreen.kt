/*
 * Holds fixed composable lambdas for the change-password screen: a single-line ellipsized title, a
 * manage-accounts icon with content description "accounts", and a text label. As object-level
 * vals, each lambda is created once and the same instance is reused.
 */
package com.tallera.secure67.screens.updatePassword

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ManageAccounts
import com.tallera.common.composables.SingleLineTextWithEllipsis

object ComposableSingletonsUpdatePasswordScreen {
    internal val changePasswordTitle: @androidx.compose.runtime.Composable () -> Unit = {
        SingleLineTextWithEllipsis("Change password")
    }


    internal val accountsIcon: @androidx.compose.runtime.Composable () -> Unit = {
        androidx.compose.material.Icon(
            Icons.Filled.ManageAccounts,
            "accounts"
        )
    }



    /**
     * The RowScope receiver means this lambda can only be invoked inside a RowScope, which is what
     * row-content slots expect.
     */
    internal val changePasswordLabel: @androidx.compose.runtime.Composable RowScope.() -> Unit = {
        Text("Change password")
    }
}
