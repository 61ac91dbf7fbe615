/*
 * Supplies text state for a custom message row; each call returns a new, separate state that
 * starts empty.
 */
package com.tallera.secure67.screens.notificationDialog

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

object CustomMessageRowMessage : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf("")
}
