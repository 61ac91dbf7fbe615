/*
 * Runs the add-to-circle callback with a continuation that, once the callee calls it, hides the
 * circle dialog.
 */
package com.tallera.secure67.screens.contacts

class AddContactsToCircleAction(
    private val addContactsToCircle: (() -> Unit) -> Unit,
    private val setCircleDialogVisible: (Boolean) -> Unit
) : () -> Unit {
    override fun invoke() {
        addContactsToCircle(HideCircleDialogAfterAddAction(setCircleDialogVisible))
    }
}
