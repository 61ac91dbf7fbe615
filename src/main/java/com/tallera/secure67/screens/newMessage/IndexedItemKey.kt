/*
 * Builds a list key from an index and the item at it; bad indexes throw.
 */
package com.tallera.secure67.screens.newMessage

private class IndexedItemKey<T>(
    private val key: (Int, T) -> Any,
    private val items: List<T>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
