/*
 * Invoking it sets the shared selectedTab state to 1, making it a reusable click action.
 */
package com.tallera.secure67.screens.notificationDialog

import androidx.compose.runtime.MutableState

internal class NotificationLayoutTabOneAction(private val selectedTab: MutableState<Int>) : () -> Unit {
    override fun invoke() {
        selectedTab.value = 1
    }
}
