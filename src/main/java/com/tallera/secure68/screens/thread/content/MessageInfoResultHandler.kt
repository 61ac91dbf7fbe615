/*
 * Copies a received GetMessageInfoResult into the shared state. A null result is ignored, so the
 * previous value stays in place.
 */
package com.tallera.secure68.screens.thread.content

import androidx.compose.runtime.MutableState

import com.tallera.secure68.networking.responseClasses.GetMessageInfoResult

private class MessageInfoResultHandler(
    private val messageInfo: MutableState<GetMessageInfoResult?>
) : (GetMessageInfoResult?) -> Unit {
    override fun invoke(result: GetMessageInfoResult?) {
        if (result != null) {
            messageInfo.value = result
        }
    }
}
