/*
 * Copies a received GetMessageInfoResult into shared Compose state; a null result leaves the
 * earlier value in place, so this path never clears the state.
 */
package com.tallera.secure70.screens.thread.content

import androidx.compose.runtime.MutableState

import com.tallera.secure70.networking.resultClasses.GetMessageInfoResult

private class MessageInfoUpdater(private val messageInfo: MutableState<GetMessageInfoResult?>) :
    (GetMessageInfoResult?) -> Unit {
    override fun invoke(messageInfoResult: GetMessageInfoResult?) {
        if (messageInfoResult != null) {
            messageInfo.value = messageInfoResult
        }
    }
}
