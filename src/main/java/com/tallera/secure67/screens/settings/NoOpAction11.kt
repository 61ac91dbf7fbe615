/*
 * Singleton callable that does nothing, for places where a handler is required.
 */
package com.tallera.secure67.screens.settings

object NoOpAction11 : () -> Unit {
    override fun invoke() = Unit
}
