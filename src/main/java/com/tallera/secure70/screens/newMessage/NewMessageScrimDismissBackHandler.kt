/*
 * Calls onDismiss on each invocation, ignores the Job it returns and always returns true.
 */
package com.tallera.secure70.screens.newMessage

import kotlinx.coroutines.Job

internal class NewMessageScrimDismissBackHandler(
    private val onDismiss: () -> Job,
) : Function0<Boolean> {
    override fun invoke(): Boolean {
        onDismiss()
        return true
    }
}
