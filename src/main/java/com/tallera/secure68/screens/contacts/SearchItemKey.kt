/*
 * Adapts a key(index, item) function into an index-only key lookup.
 */
package com.tallera.secure68.screens.contacts

class SearchItemKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
