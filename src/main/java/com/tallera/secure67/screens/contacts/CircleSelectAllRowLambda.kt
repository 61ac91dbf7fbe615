/*
 * Wraps a toggle callback as a no-argument function object that forwards each call.
 */
package com.tallera.secure67.screens.contacts

private class CircleSelectAllRowLambda(private val toggleSelectAll: () -> Unit) : () -> Unit {
    override fun invoke() = toggleSelectAll()
}
