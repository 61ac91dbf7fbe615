/*
 * Another shared do-nothing callback, usable wherever a no-argument handler is required.
 */
package com.tallera.secure68.screens.settings

internal object NoOpAction3 : () -> Unit {
    override fun invoke() {
        /* No op */
    }
}
