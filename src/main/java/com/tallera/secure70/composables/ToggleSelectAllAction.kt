/*
 * Wraps a select-all callback as a function object that runs it as-is when invoked.
 */
package com.tallera.secure70.composables

class ToggleSelectAllAction(
    private val toggleSelectAll: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        toggleSelectAll()
    }
}
