package com.tallera.secure70.composables

// Key factory for an indexed lazy list: looks up the item at the index and hands both to the key function.
class IndexedItemKey(private val key: (index: Int, item: Any?) -> Any, private val items: List<*>) : (Int) -> Any {
    /**
     * An index outside items throws before key is ever called.
     */
    override fun invoke(index: Int): Any = key(index, items[index])
}
