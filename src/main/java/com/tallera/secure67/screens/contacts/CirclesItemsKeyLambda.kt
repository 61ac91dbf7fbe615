/*
 * Turns a key function of index and item into a by-index key, using the item at that index.
 */
package com.tallera.secure67.screens.contacts

class CirclesItemsKeyLambda(
    private val key: (index: Int, item: Int) -> Any,
    private val items: List<Int>
) : (Int) -> Any {
    override fun invoke(index: Int): Any =
        key.invoke(index, items[index])
}
