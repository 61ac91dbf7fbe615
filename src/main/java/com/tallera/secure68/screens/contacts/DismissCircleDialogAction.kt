/*
 * Hides the circle dialog by passing false to the visibility setter.
 */
package com.tallera.secure68.screens.contacts

internal class DismissCircleDialogAction(private val setCircleDialogVisible: (Boolean) -> Unit) :
    () -> Unit {
    override fun invoke() = setCircleDialogVisible(false)
}
