/*
 * Function object that forwards each call to the wrapped clear-dialog callback.
 */
package com.tallera.secure70.screens.notificationDialog

private class ClearDialogAction(private val clearDialog: () -> Unit) : () -> Unit {

    override fun invoke() {
        clearDialog.invoke()
    }
}
