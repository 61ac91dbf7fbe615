/*
 * Action that hides the circle dialog by passing false to its visibility setter.
 */
package com.tallera.secure67.screens.contacts

class HideCircleDialogAction(
    private val setCircleDialogVisible: (Boolean) -> Unit
) : () -> Unit {
    override fun invoke() {
        setCircleDialogVisible(false)
    }
}
