/*
 * Holds reusable composable pieces for the change password screen: a single-line title, an
 * account-management icon and a row label. Kotlin builds each one once, when the object is first
 * accessed, so every caller shares the same instances.
 */
@file:Suppress("ClassNaming")

package com.tallera.secure68.screens.updatePassword

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ManageAccounts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import com.tallera.common.composables.SingleLineTextWithEllipsis

internal object ComposableSingletonsUpdatePasswordScreen {
  val changePasswordTitle: @Composable () -> Unit = composableLambdaInstance(730255319, false, @Composable fun() {
    SingleLineTextWithEllipsis("Change password")
  }) as @Composable () -> Unit

  /**
   * The second argument to Icon is its content description, which accessibility services read
   * aloud.
   */
  val accountsIcon: @Composable () -> Unit = composableLambdaInstance(-1815234392, false, @Composable fun() { Icon(Icons.Filled.ManageAccounts, "accounts") }) as @Composable () -> Unit

  /**
   * Unlike the two values above, this is a plain lambda with a RowScope receiver, so it only fits
   * a Row-scoped content slot.
   */
  val changePasswordLabel: @Composable RowScope.() -> Unit = {
    Text("Change password")
  }
}
