/*
 * Wraps a no-argument lambda so that invoking the handler runs it.
 */
package com.tallera.secure70.screens.contactDetails

class ActionClickHandler(private val action: () -> Unit) : () -> Unit {
    override fun invoke() {
        action()
    }
}
