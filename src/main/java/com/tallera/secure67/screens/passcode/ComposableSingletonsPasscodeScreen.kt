/*
 * Holds two composable lambdas for the passcode screen: a ManageAccounts icon and an "Enter
 * passcode" text drawn in a RowScope. As @JvmField vars, either one can be reassigned.
 */
package com.tallera.secure67.screens.passcode

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ManageAccounts
import androidx.compose.runtime.Composable

internal object ComposableSingletonsPasscodeScreenKt {
    @JvmField
    var accountsIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.ManageAccounts, "thumbs up")
    }

    @JvmField
    var enterPasscodeLabel: @Composable RowScope.() -> Unit = {
        Text("Enter passcode")
    }
}
