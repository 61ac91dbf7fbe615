package com.tallera.secure68.screens.thread.content

import com.tallera.secure68.networking.responseClasses.ThreadMessage

// Items have no content type; the item is still looked up so out-of-range indices fail.
class ThreadMessageItemContentType(
    private val items: List<ThreadMessage>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        // Null gives every item the same content type for composition reuse.
        return null
    }
}
