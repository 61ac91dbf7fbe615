/*
 * Defines two reusable composable lambdas: an account-management icon, and an "Enter passcode"
 * text label with a RowScope receiver, so it fits where RowScope content is expected.
 */
package com.tallera.secure70.screens.passcode

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ManageAccounts
import androidx.compose.runtime.Composable

@Suppress("ktlint")
val accountsIcon: @Composable () -> Unit = {
    Icon(Icons.Filled.ManageAccounts, "thumbs up")
}

@Suppress("ktlint")
val enterPasscodeLabel: @Composable RowScope.() -> Unit = {
    Text(text = "Enter passcode")
}
