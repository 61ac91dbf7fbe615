/*
 * Adapts a per-item content-type function into one that takes a list index.
 */
package com.tallera.secure68.screens.thread.content

internal class ItemContentTypeFunction(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
