package com.tallera.secure70.screens.thread.content

import com.tallera.secure70.networking.resultClasses.QuickPhrase

/**
 * Return the content type of an item from a function given the index of the
 * item.
 */
internal class QuickPhraseContentTypeFunction(
    private val contentType: (item: QuickPhrase) -> Any?,
    private val items: List<QuickPhrase>,
) : (Int) -> Any? {
    /**
     * index must be a valid position in items, or items[index] throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
