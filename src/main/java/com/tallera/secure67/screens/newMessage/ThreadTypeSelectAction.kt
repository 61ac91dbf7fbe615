/*
 * Action bound to one thread type; invoking it sets that type, then passes false to the reply-mode
 * focus callback.
 */
package com.tallera.secure67.screens.newMessage

import com.tallera.common.enums.ThreadTypes

private class ThreadTypeSelectAction(
    private val setThreadType: (ThreadTypes) -> Unit,
    private val threadType: ThreadTypes,
    private val setReplyModeFocused: (Boolean) -> Unit
) : () -> Unit {
    override fun invoke() {
        setThreadType(threadType)
        setReplyModeFocused(false)
    }
}
