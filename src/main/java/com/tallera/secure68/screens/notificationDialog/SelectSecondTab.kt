/*
 * A callable that sets the shared tab state to 1, which selects the second tab.
 */
package com.tallera.secure68.screens.notificationDialog

import androidx.compose.runtime.MutableState

private class SelectSecondTab(
    private val selectedTab: MutableState<Int>
) : () -> Unit {
    override fun invoke() {
        selectedTab.value = 1
    }
}
