/*
 * Each call returns a new MutableState starting as an empty string, so callers never share it.
 */
package com.tallera.secure68.screens.notificationDialog

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object AwayMessageTextState : () ->  MutableState<String> {

    override fun invoke(): MutableState<String> {
        return mutableStateOf("")
    }
}
