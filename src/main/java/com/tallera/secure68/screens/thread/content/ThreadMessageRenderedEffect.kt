/*
 * Effect body launched from ThreadMessageItem's LaunchedEffect that tells the view model the
 * message's row has entered composition.
 */
package com.tallera.secure68.screens.thread.content

import com.tallera.secure68.networking.responseClasses.ThreadMessage
import com.tallera.secure68.screens.thread.ThreadViewModel
import kotlinx.coroutines.CoroutineScope

internal class ThreadMessageRenderedEffect(
    private val threadViewModel: ThreadViewModel,
    private val message: ThreadMessage
) {
    suspend operator fun invoke(
        scope: CoroutineScope
    ) {
        threadViewModel.onMessageRendered(message)
    }
}
