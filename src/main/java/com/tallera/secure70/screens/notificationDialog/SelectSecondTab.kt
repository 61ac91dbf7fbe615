/*
 * Callback that selects the second tab by writing index 1 to shared state.
 */
package com.tallera.secure70.screens.notificationDialog

import androidx.compose.runtime.MutableState

private class SelectSecondTab(private val selectedTab: MutableState<Int>) : () -> Unit {

    override fun invoke() {
        selectedTab.value = 1
    }
}
