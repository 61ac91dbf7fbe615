/*
 * Toggles a contact's selection after a 200 ms pause. It runs as a suspending block given a
 * coroutine scope, so the delay pauses that coroutine.
 */
package com.tallera.secure68.screens.newMessage

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

private class ContactPillToggleDelay(
    private val toggleContactSelected: () -> Unit
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        delay(200)
        toggleContactSelected()
    }
}
