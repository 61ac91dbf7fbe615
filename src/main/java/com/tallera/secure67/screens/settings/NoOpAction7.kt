/*
 * Object implementing a no-argument function type with an empty body.
 */
package com.tallera.secure67.screens.settings

object NoOpAction7 : () -> Unit {
    override fun invoke() = Unit
}
