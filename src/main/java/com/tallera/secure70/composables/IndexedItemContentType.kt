package com.tallera.secure70.composables

// Content type factory for an indexed lazy list; items carry no content type.
class IndexedItemContentType(private val items: List<*>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // The lookup still throws on a bad index; every item shares the null content type.
        items[index]
        return null
    }
}
