/*
 * Wraps the drawer-opening function as an object that forwards each invocation.
 */
package com.tallera.secure68.screens.contacts

internal class OpenDrawerAction(private val openDrawer: () -> Unit) : () -> Unit {
    override fun invoke() = openDrawer()
}
