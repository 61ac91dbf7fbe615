/*
 * Collapses the bottom sheet as a suspending function of a CoroutineScope, so it runs inside the
 * caller's coroutine.
 */
package com.tallera.secure70.screens.newMessage

import androidx.compose.material.BottomSheetScaffoldState
import kotlinx.coroutines.CoroutineScope

internal class NewMessageScrimCollapseSheet(
    private val bottomSheetState: BottomSheetScaffoldState,
) : suspend (CoroutineScope) -> Unit {
    /**
     * Returns only after collapse finishes.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        bottomSheetState.bottomSheetState.collapse()
    }
}
