/*
 * Wraps a select-all callback as a no-argument function object.
 */
package com.tallera.secure68.screens.contacts

internal class ToggleSelectAllAction(
    private val toggleSelectAll: () -> Unit
) : () -> Unit {
    override fun invoke(): Unit = toggleSelectAll()
}
