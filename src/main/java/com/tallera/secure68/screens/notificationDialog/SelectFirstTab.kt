/*
 * A callable that sets the shared tab state to 0, which selects the first tab.
 */
package com.tallera.secure68.screens.notificationDialog

import androidx.compose.runtime.MutableState

private class SelectFirstTab(
    private val selectedTab: MutableState<Int>
) : () -> Unit {
    override fun invoke() {
        selectedTab.value = 0
    }
}
