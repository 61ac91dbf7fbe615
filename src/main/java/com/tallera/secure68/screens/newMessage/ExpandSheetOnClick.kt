/*
 * A click handler that launches a coroutine in the given scope to expand the bottom sheet, because
 * expand is a suspending call.
 */
package com.tallera.secure68.screens.newMessage

import androidx.compose.material.BottomSheetScaffoldState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class ExpandSheetOnClick(
    private val coroutineScope: CoroutineScope,
    private val scaffoldState: BottomSheetScaffoldState
) : () -> Unit {
    override fun invoke() {
        coroutineScope.launch { scaffoldState.bottomSheetState.expand() }
    }

}
