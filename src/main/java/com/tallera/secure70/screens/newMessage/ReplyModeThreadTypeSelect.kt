/*
 * Captures one thread type and, when invoked, applies it through setThreadType and then leaves
 * reply-mode focus.
 */
package com.tallera.secure70.screens.newMessage

import com.tallera.common.enums.ThreadTypes

private class ReplyModeThreadTypeSelect(
    private val setThreadType: (ThreadTypes) -> Unit,
    private val threadType: ThreadTypes,
    private val setReplyModeFocused: (Boolean) -> Unit,
) : () -> Unit {
    override fun invoke() {
        setThreadType(threadType)
        // Runs after the type is set, so the new type is applied before the focus flag becomes
        // false.
        setReplyModeFocused(false)
    }
}
