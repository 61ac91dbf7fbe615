/*
 * Turns a per-item key function into a lookup by index over items.
 */
package com.tallera.secure67.screens.newMessage

internal class SelectedContactsKeyAt<T>(
    private val key: (T) -> Any?,
    private val items: List<T>
) : (Int) -> Any? {
    override fun invoke(
        index: Int
    ): Any? {
        return key(items[index])
    }
}
