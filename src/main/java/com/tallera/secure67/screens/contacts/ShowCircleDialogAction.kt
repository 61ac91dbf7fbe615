/*
 * Shows the circle dialog by passing true to its visibility setter.
 */
package com.tallera.secure67.screens.contacts

class ShowCircleDialogAction(
    private val setCircleDialogVisible: (Boolean) -> Unit
) : () -> Unit {
    override fun invoke() {
        setCircleDialogVisible(true)
    }
}
