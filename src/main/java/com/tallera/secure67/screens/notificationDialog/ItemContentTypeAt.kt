/*
 * Maps a list index to the content type computed for that item.
 */
package com.tallera.secure67.screens.notificationDialog

class ItemContentTypeAt(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int) = this.contentType(this.items[index])
}
