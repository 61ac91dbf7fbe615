/*
 * Writes a non-null message info result into shared Compose state, which triggers recomposition of
 * its readers.
 */
package com.tallera.secure67.screens.thread.content

import androidx.compose.runtime.MutableState

import com.tallera.secure67.networking.responseClasses.GetMessageInfoResult

private class MessageInfoUpdater(private val messageInfo: MutableState<GetMessageInfoResult>): (GetMessageInfoResult?) -> Unit {

    override fun invoke(result: GetMessageInfoResult?) {
        // A null result is ignored, so the previous value stays shown.
        result?.let { messageInfo.value = it }
    }
}
