/*
 * Shared do-nothing callable, usable wherever a () -> Unit is expected.
 */
package com.tallera.secure67.screens.settings

object NoOpAction8 : () -> Unit {
    override fun invoke() = Unit
}
