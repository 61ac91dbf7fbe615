/*
 * Applies the held thread type through setThreadType, then passes false to setReplyModeFocused, in
 * that order.
 */
package com.tallera.secure68.screens.newMessage

import com.tallera.common.enums.ThreadTypes

internal class ReplyModeTypeSelection(
    private val setThreadType: (ThreadTypes) -> Unit,
    private val threadType: ThreadTypes,
    private val setReplyModeFocused: (Boolean) -> Unit
) : () -> Unit {
    override fun invoke() {
        setThreadType(threadType)
        setReplyModeFocused(false)
    }
}
