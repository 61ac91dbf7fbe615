/*
 * Tap handler that starts a dismissal, ignoring the tap offset and dropping the Job that onDismiss
 * returns.
 */
package com.tallera.secure67.screens.newMessage

import androidx.compose.ui.geometry.Offset

import kotlinx.coroutines.Job

private class DismissOnTapAction(
    private val onDismiss: () -> Job
) : (Offset) -> Unit
{
    override fun invoke(_offset: Offset) {
        onDismiss()
    }
}
