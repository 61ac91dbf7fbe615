package com.tallera.secure68.screens.enterPassword

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ManageAccounts
import androidx.compose.runtime.Composable
import com.tallera.common.composables.SingleLineTextWithEllipsis

/**
 * Each composable lambda is stored once in this object, so screens reuse the same instance rather
 * than building a new lambda on every recomposition.
 */
object ComposableSingletonsEnterPasswordScreenKt {

  /**
   * Lambda 1 (Enter Password)
   */
  internal val lambda_1: @Composable () -> Unit = {
    SingleLineTextWithEllipsis("Enter Password")
  }

  /**
   * Lambda 2 (account)
   */
  internal val lambda_2: @Composable () -> Unit = {
    Icon(Icons.Filled.ManageAccounts, "accounts")
  }

  /**
   * Lambda 3 (Login)
   */
  internal val lambda_3: @Composable RowScope.() -> Unit = {
    Text("Login")
  }
}
