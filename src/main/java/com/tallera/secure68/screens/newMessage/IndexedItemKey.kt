/*
 * Turns an index into a key by handing both the index and the item at it to key; an out-of-range
 * index throws from the list lookup.
 */
package com.tallera.secure68.screens.newMessage

private class IndexedItemKey(
    private val key: (Int, Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key(index, items[index])
    }
}
