/*
 * Collapses the bottom sheet when the scrim is dismissed; run suspends, so it must be called from
 * a coroutine.
 */
package com.tallera.secure68.screens.newMessage

import androidx.compose.material.BottomSheetScaffoldState

private class ScrimDismissCollapse(private val scaffoldState: BottomSheetScaffoldState) {
    suspend fun run() {
        scaffoldState.bottomSheetState.collapse()
    }
}
