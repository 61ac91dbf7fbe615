/*
 * Singleton factory giving each call its own new MutableState that starts as an empty string.
 */
package com.tallera.secure70.screens.notificationDialog

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

private object EmptyMessageState : () -> MutableState<String> {

    override fun invoke(): MutableState<String> {
        return mutableStateOf("")
    }
}
