/*
 * Wraps an ignore callback as a function object that only forwards the call.
 */
package com.tallera.secure70.screens.inbox

class IgnoreClickAction(
    private val ignoreClicked: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        ignoreClicked()
    }
}
