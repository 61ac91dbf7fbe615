package com.tallera.secure70.controllers

import androidx.compose.runtime.MutableState

import com.tallera.common.enums.Priority
import com.tallera.secure70.models.SendMessageFrom
import com.tallera.secure70.networking.resultClasses.LoginResult
import com.tallera.secure70.networking.resultClasses.QuickPhrase

import kotlinx.coroutines.flow.MutableStateFlow

interface ComposeMessageController: AddAttachmentListController {

    fun getCanReplyMessage(): Boolean
    fun getSendMessageFromList():List<SendMessageFrom>

    override fun getLoginResult(): MutableStateFlow<LoginResult>

    /**
     * Read from the current login result on each call, so changes after login are picked up.
     */
    fun getQuickPhrases(): List<QuickPhrase>{
        return getLoginResult().value.quickPhrases
    }

    fun getNewMessagePriority(): MutableState<Priority>
    fun isHighPriority(): Boolean{
        return getNewMessagePriority().value == Priority.High
    }

    fun getCurrentSender(): MutableState<SendMessageFrom>

    fun sendMessage(message:String, roleId: Int?, onComplete: () -> Unit)

    fun setCurrentSender(value: SendMessageFrom) {
        getCurrentSender().value = value
    }
    fun togglePriority() {
        // Any value other than Normal toggles back to Normal.
        if (getNewMessagePriority().value == Priority.Normal) {
            getNewMessagePriority().value = Priority.High
        } else {
            getNewMessagePriority().value = Priority.Normal
        }
    }
}
