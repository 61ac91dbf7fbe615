/*
 * A tap handler that calls the dismiss callback, ignoring both the tap Offset and the returned
 * Job.
 */
package com.tallera.secure68.screens.newMessage

import androidx.compose.ui.geometry.Offset

import kotlinx.coroutines.Job

private class DismissOnOffsetTap(private val onDismiss: () -> Job) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        onDismiss()
    }

}
