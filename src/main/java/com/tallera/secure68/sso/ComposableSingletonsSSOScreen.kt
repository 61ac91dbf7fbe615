/*
 * Keeps the accounts icon lambda as an object field, so one instance is created and reused rather
 * than rebuilt on each use.
 */
package com.tallera.secure68.sso

import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ManageAccounts
import androidx.compose.runtime.Composable

internal object ComposableSingletonsSSOScreen {
    val accountsIcon: @Composable () -> Unit = {
        Icon(Icons.Default.ManageAccounts, "Go to accounts")
    }
}
