/*
 * Adapts an (index, message) key function to an index-only one by looking up the message in items
 * first.
 */
package com.tallera.secure67.screens.thread.content

import com.tallera.secure67.networking.responseClasses.MsmMessage

class ThreadMessagesItemsKey(
    private val key: (Int, MsmMessage) -> Any,
    private val items: List<MsmMessage>
): (Int) -> Any {
    override fun invoke(index: Int): Any {
        val item = items[index]
        return key(index, item)
    }
}
