/*
 * Calls onDismiss on every tap, whatever the offset, without waiting for the Job it returns.
 */
package com.tallera.secure70.screens.newMessage

import androidx.compose.ui.geometry.Offset
import kotlinx.coroutines.Job

internal class NewMessageScrimDismissTapHandler(
    private val onDismiss: () -> Job,
) : Function1<Offset, Unit> {
    override fun invoke(offset: Offset) {
        onDismiss()
    }
}
