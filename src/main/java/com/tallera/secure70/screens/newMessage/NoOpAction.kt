/*
 * A shared singleton callback that does nothing, for slots that require a () -> Unit.
 */
package com.tallera.secure70.screens.newMessage

private object NoOpAction : () -> Unit {
    override fun invoke() = Unit
}
