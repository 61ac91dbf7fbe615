/*
 * Wraps a no-argument callback as a function object; each invocation runs that callback.
 */
package com.tallera.secure67.screens.contactDetails

internal class ActionClick(private val action: () -> Unit) : () -> Unit {

    override fun invoke() {
        action()
    }
}
