/*
 * Turns a per-item key function into a per-index key lookup over a fixed list.
 */
package com.tallera.secure67.screens.thread.content

private class IndexedItemKey(private val key: (item: Any?) -> Any, private val items: List<Any?>): (Int) -> Any {

    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
