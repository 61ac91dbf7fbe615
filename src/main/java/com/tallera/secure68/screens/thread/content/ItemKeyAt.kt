/*
 * Turns an index into the key the key function gives items[i].
 */
package com.tallera.secure68.screens.thread.content

private class ItemKeyAt(
    private val key: (Any?) -> Any?,
    private val items : List<Any?>
) : (Int) -> Any? {
    override fun invoke(i: Int) = key.invoke(items[i])
}
