/*
 * Turns an item-based key function into an index-based one through items[index].
 */
package com.tallera.secure68.screens.notificationDialog

class ItemKeyGetter(
    private val key: (Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
