/*
 * Turns an index into the content type the function gives items[i].
 */
package com.tallera.secure68.screens.thread.content

private class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items : List<Any?>
) : (Int) -> Any? {
    override fun invoke(i: Int) = contentType.invoke(items[i])
}
