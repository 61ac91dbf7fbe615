/*
 * Composable lambdas for the passcode screen: an account-management icon, and an "Enter passcode"
 * text label that must be placed within a row scope.
 */
package com.tallera.secure68.screens.passcode

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ManageAccounts
import androidx.compose.runtime.Composable

internal val accountsIcon: @Composable () -> Unit = {
    Icon(Icons.Filled.ManageAccounts, contentDescription = "thumbs up")
}

internal val enterPasscodeLabel: @Composable (RowScope.() -> Unit) = {
    Text("Enter passcode")
}
