/*
 * Maps a list index to the key that the key function gives for that item.
 */
package com.tallera.secure67.screens.thread.content

class QuickPhraseItemKey(
    private val key: (Any?) -> Any,
    private val items: List<*>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
