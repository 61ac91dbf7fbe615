/*
 * Maps a list position to the content type of the item there, by applying the per-item function to
 * items[index]; an index outside the list throws.
 */
package com.tallera.secure70.screens.thread.content

public class IndexedContentType<T: Any?>(private val contentType: (T) -> Any?, private val items: List<T>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType.invoke(items[index])
    }
}
