/*
 * Singleton action whose invoke body is empty, so calling it changes nothing.
 */
package com.tallera.secure68.screens.settings

internal object NoOpAction4 : () -> Unit {
    override fun invoke() {
        /** No op */
    }
}
