/*
 * Waits 200 ms, then runs the toggle; cancellation during the wait skips it.
 */
package com.tallera.secure67.screens.newMessage

import kotlinx.coroutines.delay

private suspend fun delayedToggleContactSelected(
    toggleContactSelected: () -> Unit
) {
    delay(200L)
    toggleContactSelected()
}
