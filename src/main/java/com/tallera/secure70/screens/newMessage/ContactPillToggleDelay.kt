/*
 * Suspends for 200 ms and then runs the given toggle.
 */
package com.tallera.secure70.screens.newMessage

import kotlinx.coroutines.delay

suspend fun toggleContactSelectedAfterDelay(toggleContactSelected: () -> Unit) {
    // If the coroutine is cancelled during this wait, delay throws and the toggle never runs.
    delay(200L)
    toggleContactSelected()
}
