/*
 * Maps a list index to a content type by applying the given selector to the item at that index.
 */
package com.tallera.secure70.screens.notificationDialog

private class ItemContentTypeLambda(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
