/*
 * Collapses the scaffold's bottom sheet when called with no arguments.
 */
package com.tallera.secure70.screens.newMessage

import androidx.compose.material.BottomSheetScaffoldState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class NewMessageCollapseAction(
    private val coroutineScope: CoroutineScope,
    private val bottomSheetState: BottomSheetScaffoldState,
) : Function0<Unit> {
    override fun invoke() {
        // collapse suspends while the sheet animates, so it runs in a launched coroutine and
        // invoke returns at once.
        coroutineScope.launch {
            bottomSheetState.bottomSheetState.collapse()
        }
    }
}
