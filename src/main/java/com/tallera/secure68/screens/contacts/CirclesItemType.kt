package com.tallera.secure68.screens.contacts

class CirclesItemType(
    private val items: List<Any?>
) : (Int) -> Any? {
    // Items carry no content type
    override fun invoke(index: Int): Any? {
        // Indexing still throws when the index is out of range.
        items[index]
        return null
    }
}
