/*
 * Starts the dismissal through onDismiss and answers true at once, without waiting on the returned
 * Job.
 */
package com.tallera.secure67.screens.newMessage

import kotlinx.coroutines.Job

// Dismiss asynchronously
private class DismissModifierPredicate(
    private val onDismiss: () -> Job
) : () -> Boolean
{
    override fun invoke(): Boolean {
        onDismiss()
        return true
    }
}
