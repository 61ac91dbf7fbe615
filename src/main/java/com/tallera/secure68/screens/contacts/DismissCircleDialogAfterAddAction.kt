/*
 * Hides the circle dialog and serves as AddContactsToCircleAction's completion callback.
 */
package com.tallera.secure68.screens.contacts

internal class DismissCircleDialogAfterAddAction(private val setCircleDialogVisible: (Boolean) -> Unit) :
    () -> Unit {
    override fun invoke() = setCircleDialogVisible(false)
}
