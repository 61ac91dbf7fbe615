/*
 * Callback that selects the first tab by writing index 0 to shared state.
 */
package com.tallera.secure70.screens.notificationDialog

import androidx.compose.runtime.MutableState

private class SelectFirstTab(private val selectedTab: MutableState<Int>) : () -> Unit {

    override fun invoke() {
        selectedTab.value = 0
    }
}
