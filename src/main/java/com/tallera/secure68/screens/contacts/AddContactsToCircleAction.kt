/*
 * Calls the supplied add function and hands it a callback that hides the circle dialog whenever
 * the add function invokes it.
 */
package com.tallera.secure68.screens.contacts

internal class AddContactsToCircleAction(
    private val addContactsToCircle: (() -> Unit) -> Unit,
    private val setCircleDialogVisible: (Boolean) -> Unit
) : () -> Unit {
    override fun invoke() =
        addContactsToCircle(DismissCircleDialogAfterAddAction(setCircleDialogVisible))
}
