/*
 * Wraps a dialog-clearing callback as a reusable no-argument function object.
 */
package com.tallera.secure68.screens.notificationDialog

internal class ClearDialogAction(
    private val clearDialog: () -> Unit
) : () -> Unit {
    override fun invoke() {
        clearDialog()
    }
}
