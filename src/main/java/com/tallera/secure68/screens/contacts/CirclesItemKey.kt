/*
 * Adapts a key(index, item) function into a lazy-list key lookup by index.
 */
package com.tallera.secure68.screens.contacts

class CirclesItemKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
