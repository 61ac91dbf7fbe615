/*
 * Lazy-list key provider that looks up the item at an index and passes both to the key function.
 */
package com.tallera.secure68.screens.thread.content

import com.tallera.secure68.networking.responseClasses.ThreadMessage

class ThreadMessageItemKey(
    private val key: (Int, ThreadMessage) -> Any,
    private val items: List<ThreadMessage>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key(index, items[index])
    }
}
