/*
 * Turns a per-item content-type function into a lookup by index, like the key adapter.
 */
package com.tallera.secure67.screens.newMessage

internal class SelectedContactsTypeAt<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>
) : (Int) -> Any? {
    override fun invoke(
        index: Int
    ): Any? {
        return contentType(items[index])
    }
}
