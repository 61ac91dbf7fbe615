/*
 * Shows the filled manage-accounts material icon, with "accounts" as the content description read
 * by accessibility services.
 */
package com.tallera.secure70.screens.enterPassword

import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ManageAccounts
import androidx.compose.runtime.Composable

@Composable
fun EnterPasswordAccountsIcon() {
    Icon(
        Icons.Filled.ManageAccounts,
        "accounts"
    )
}
