/*
 * Extends the attachment controller with message-composing state: the selected sender, the
 * priority toggle and quick phrases read from the same loginResult. Implementers supply
 * sendMessage and the mutable state holders, while the defaults here only read or flip those
 * holders.
 */
package com.tallera.secure70.controllers

import androidx.compose.runtime.MutableState

import com.tallera.common.enums.Priority
import com.tallera.secure70.models.SendMessageFrom
import com.tallera.secure70.networking.resultClasses.LoginResult
import com.tallera.secure70.networking.resultClasses.QuickPhrase

import kotlinx.coroutines.flow.MutableStateFlow

interface ComposeMessageController: AddAttachmentListController {

    val canReplyMessage: Boolean
    val sendMessageFromList:List<SendMessageFrom>

    override val loginResult: MutableStateFlow<LoginResult>

    val quickPhrases: List<QuickPhrase> get() {
        return loginResult.value.quickPhrases
    }

    val newMessagePriority: MutableState<Priority>
    val isHighPriority: Boolean get() {
        return newMessagePriority.value == Priority.High
    }

    val currentSender: MutableState<SendMessageFrom?>

    fun sendMessage(message:String, roleId: Int?, onComplete: () -> Unit)

    fun setCurrentSender(value: SendMessageFrom) {
        currentSender.value = value
    }
    /**
     * Any priority other than Normal, not only High, is switched to Normal.
     */
    fun togglePriority() {
        if (newMessagePriority.value == Priority.Normal) {
            newMessagePriority.value = Priority.High
        } else {
            newMessagePriority.value = Priority.Normal
        }
    }
}
