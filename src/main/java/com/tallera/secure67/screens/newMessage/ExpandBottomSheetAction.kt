/*
 * Adapts the scaffold's suspending bottom sheet expand into a plain no-argument callback.
 */
package com.tallera.secure67.screens.newMessage

import androidx.compose.material.BottomSheetScaffoldState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ExpandBottomSheetAction(
    private val coroutineScope: CoroutineScope,
    private val bottomSheetState: BottomSheetScaffoldState,
) : () -> Unit {
    override fun invoke() {
        // Returns at once, while the expand animation runs in a new coroutine of the held scope.
        coroutineScope.launch { bottomSheetState.bottomSheetState.expand() }
    }
}
