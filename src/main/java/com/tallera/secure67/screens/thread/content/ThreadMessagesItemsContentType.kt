package com.tallera.secure67.screens.thread.content

import com.tallera.secure67.networking.responseClasses.MsmMessage

class ThreadMessagesItemsContentType(
    private val items: List<MsmMessage>
) : (Int) -> Any? {
    /**
     * Indexing still throws for an out-of-range index, as the key lookup does.
     */
    override fun invoke(index: Int): Any? {
        // All items share the same (null) content type
        items[index]
        return null
    }
}
