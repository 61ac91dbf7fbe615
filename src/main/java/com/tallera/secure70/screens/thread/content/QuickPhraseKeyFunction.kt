package com.tallera.secure70.screens.thread.content

import com.tallera.secure70.networking.resultClasses.QuickPhrase

/**
 * Return the key of an item from a function given the index of the item.
 */
internal class QuickPhraseKeyFunction(
    private val key: (item: QuickPhrase) -> Any,
    private val items: List<QuickPhrase>,
) : (Int) -> Any {
    /**
     * index must lie within items, or items[index] throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
