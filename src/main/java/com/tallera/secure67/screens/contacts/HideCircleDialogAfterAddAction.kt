/*
 * Continuation handed to the add-to-circle callback; invoking it sets the circle dialog invisible.
 */
package com.tallera.secure67.screens.contacts

class HideCircleDialogAfterAddAction(
    private val setCircleDialogVisible: (Boolean) -> Unit
) : () -> Unit {
    override fun invoke() {
        setCircleDialogVisible(false)
    }
}
