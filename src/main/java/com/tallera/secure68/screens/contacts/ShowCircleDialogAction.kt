/*
 * Shows the circle dialog by passing true to the visibility setter.
 */
package com.tallera.secure68.screens.contacts

internal class ShowCircleDialogAction(private val setCircleDialogVisible: (Boolean) -> Unit) :
    () -> Unit {
    override fun invoke() = setCircleDialogVisible(true)
}
