/*
 * Wraps the actions' navigateToNotificationDialog call as a plain no-argument function object.
 */
package com.tallera.secure68.screens

import com.tallera.secure68.Actions

internal class NavigateToNotificationDialog(private val actions: Actions) : () -> Unit {
  override fun invoke() {
    actions.navigateToNotificationDialog()
  }
}
