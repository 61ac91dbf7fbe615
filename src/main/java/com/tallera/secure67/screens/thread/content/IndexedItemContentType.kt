/*
 * Turns a per-item content type function into a per-index one over a fixed list.
 */
package com.tallera.secure67.screens.thread.content

private class IndexedItemContentType(private val contentType: (item: Any?) -> Any?, private val items: List<Any?>): (Int) -> Any? {

    override fun invoke(index: Int): Any? {
        // The index must lie within items; for items [a, b], index 1 gives contentType(b).
        return contentType(items[index])
    }
}
