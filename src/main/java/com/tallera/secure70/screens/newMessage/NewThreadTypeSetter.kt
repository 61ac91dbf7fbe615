/*
 * A (ThreadTypes) -> Unit callback that passes the chosen thread type straight to
 * NewThreadViewModel.setThreadType.
 */
package com.tallera.secure70.screens.newMessage

import com.tallera.common.enums.ThreadTypes

private class NewThreadTypeSetter(
    private val viewModel: NewThreadViewModel,
) : (ThreadTypes) -> Unit {
    override fun invoke(threadType: ThreadTypes) {
        viewModel.setThreadType(threadType)
    }
}
