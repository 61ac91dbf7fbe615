/*
 * Invoking it sets the shared selectedTab state to 0, making it a reusable, argument-free click
 * action.
 */
package com.tallera.secure67.screens.notificationDialog

import androidx.compose.runtime.MutableState

internal class NotificationLayoutTabZeroAction(private val selectedTab: MutableState<Int>) :
    () -> Unit {
    override fun invoke() {
        selectedTab.value = 0
    }
}
