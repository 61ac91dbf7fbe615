/*
 * Closes a dialog and puts the swiped row back to its resting position, with no other action.
 */
package com.tallera.secure70.screens.inbox

import androidx.compose.material.DismissState
import com.tallera.common.models.MsmDialogState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class DismissAndResetAction(
    private val dialogState: MsmDialogState,
    private val coroutineScope: CoroutineScope,
    private val dismissState: DismissState,
) : () -> Unit {
    override fun invoke() {
        dialogState.dismiss()
        // reset suspends, so it runs in a coroutine.
        coroutineScope.launch { dismissState.reset() }
    }
}
