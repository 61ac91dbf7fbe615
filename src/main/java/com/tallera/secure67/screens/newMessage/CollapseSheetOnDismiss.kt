/*
 * Collapses the scaffold's bottom sheet as a suspending callback that takes a scope.
 */
package com.tallera.secure67.screens.newMessage

import androidx.compose.material.BottomSheetScaffoldState

import kotlinx.coroutines.CoroutineScope

internal class CollapseSheetOnDismiss(
    private val bottomSheetState: BottomSheetScaffoldState
) : suspend (CoroutineScope) -> Unit {
    /**
     * The scope argument is not used, and the collapse suspends the caller until it completes.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        bottomSheetState.bottomSheetState.collapse()
    }
}
