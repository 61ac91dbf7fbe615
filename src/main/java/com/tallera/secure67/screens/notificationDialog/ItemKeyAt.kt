/*
 * Maps a list index to the key computed for that item.
 */
package com.tallera.secure67.screens.notificationDialog

class ItemKeyAt(private val key: (Any?) -> Any, private val items: List<Any?>) : (Int) -> Any {
    override fun invoke(index: Int) = this.key(this.items[index])
}
