/*
 * Adapts the scaffold's suspending bottom sheet collapse into a plain no-argument callback.
 */
package com.tallera.secure67.screens.newMessage

import androidx.compose.material.BottomSheetScaffoldState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class CollapseBottomSheetAction(
    private val coroutineScope: CoroutineScope,
    private val bottomSheetState: BottomSheetScaffoldState,
) : () -> Unit {
    override fun invoke() {
        // Returns at once, while the collapse animation runs in a new coroutine of the held scope.
        coroutineScope.launch { bottomSheetState.bottomSheetState.collapse() }
    }
}
