/*
 * Stateless singleton callback; invoking it has no effect and returns Unit.
 */
package com.tallera.secure68.screens.settings

internal object NoOpAction2 : () -> Unit {
    override fun invoke() {
        /* No op */
    }
}
