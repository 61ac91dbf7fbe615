/*
 * A single shared callback object whose invocation does nothing at all.
 */
package com.tallera.secure68.screens.settings

internal object NoOpAction1 : () -> Unit {
    override fun invoke() {
        /** No op */
    }
}
