/*
 * Adapts a drawer-opening function into an action object that forwards the call unchanged.
 */
package com.tallera.secure67.screens.contacts

class OpenDrawerAction(
    private val openDrawer: () -> Unit
) : () -> Unit {
    override fun invoke() {
        openDrawer()
    }
}
