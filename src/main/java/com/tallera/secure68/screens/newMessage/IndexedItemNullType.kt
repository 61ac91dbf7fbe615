package com.tallera.secure68.screens.newMessage

// Content type for each indexed item; always null
private class IndexedItemNullType(
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // The lookup throws on an out-of-range index even though null is returned.
        items[index]
        return null
    }
}
