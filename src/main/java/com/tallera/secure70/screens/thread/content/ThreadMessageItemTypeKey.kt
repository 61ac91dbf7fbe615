/*
 * Returns a null content type for every index. The list read still throws for an out-of-range
 * index.
 */
package com.tallera.secure70.screens.thread.content

import com.tallera.secure70.networking.resultClasses.ThreadMessage

class ThreadMessageItemTypeKey(
    private val items: List<ThreadMessage>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        // items have no content type
        return null
    }
}
