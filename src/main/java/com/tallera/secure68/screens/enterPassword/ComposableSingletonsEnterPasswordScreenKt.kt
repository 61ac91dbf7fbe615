/*
 * Holds fixed composable lambdas for the enter-password screen: a title text, a manage-accounts
 * icon and a login label typed for a RowScope slot such as a button's content. Each is stored once
 * as a value, so every use shares one lambda.
 */
package com.tallera.secure68.screens.enterPassword

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ManageAccounts
import androidx.compose.runtime.Composable
import com.tallera.common.composables.SingleLineTextWithEllipsis

object ComposableSingletonsEnterPasswordScreenKt {

  /**
   * Title (Enter Password)
   */
  internal val enterPasswordTitle: @Composable () -> Unit = {
    SingleLineTextWithEllipsis("Enter Password")
  }

  /**
   * Accounts icon
   */
  internal val accountsIcon: @Composable () -> Unit = {
    Icon(Icons.Filled.ManageAccounts, "accounts")
  }

  /**
   * Label (Login)
   */
  internal val loginLabel: @Composable RowScope.() -> Unit = {
    Text("Login")
  }
}
