/*
 * Adapts the navigateToNotificationDialog action into a plain no-argument function value.
 */
package com.tallera.secure67.screens

import com.tallera.secure67.Actions

class NavigateToNotificationDialog(
    private val actions: Actions
): () -> Unit {
    override fun invoke() {
        actions.navigateToNotificationDialog()
    }
}
