/*
 * An action that does nothing, for places where a callback is required.
 */
package com.tallera.secure70.screens.thread.content

internal object NoOpAction : () -> Unit {
    override fun invoke() {}
}
