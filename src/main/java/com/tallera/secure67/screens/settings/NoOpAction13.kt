/*
 * Stateless singleton handler whose invoke returns Unit without any side effects.
 */
package com.tallera.secure67.screens.settings

object NoOpAction13 : () -> Unit {
    override fun invoke() = Unit
}
