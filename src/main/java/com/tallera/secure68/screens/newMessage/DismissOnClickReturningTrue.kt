/*
 * Adapts a dismiss callback into a handler that always reports the click as consumed.
 */
package com.tallera.secure68.screens.newMessage

import kotlinx.coroutines.Job

private class DismissOnClickReturningTrue(private val onDismiss: () -> Job) : () -> Boolean {
    override fun invoke(): Boolean {
        onDismiss()
        // The Job from onDismiss is not awaited, so true is returned at once.
        return true
    }

}
