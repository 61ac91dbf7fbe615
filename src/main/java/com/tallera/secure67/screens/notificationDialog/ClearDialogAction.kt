/*
 * Function object that forwards each call to the wrapped clear-dialog callback.
 */
package com.tallera.secure67.screens.notificationDialog

internal class ClearDialogAction(private val clearDialog: () -> Unit) : () -> Unit {
    override fun invoke() {
        this.clearDialog()
    }
}
