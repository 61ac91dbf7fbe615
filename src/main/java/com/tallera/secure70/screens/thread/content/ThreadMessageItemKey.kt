/*
 * Adapts an (index, message) key function to the index-only form by reading the message at that
 * index.
 */
package com.tallera.secure70.screens.thread.content

import com.tallera.secure70.networking.resultClasses.ThreadMessage

class ThreadMessageItemKey(
    private val key: (Int, ThreadMessage) -> Any?,
    private val items: List<ThreadMessage>
): (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key(index, items[index])
    }
}
