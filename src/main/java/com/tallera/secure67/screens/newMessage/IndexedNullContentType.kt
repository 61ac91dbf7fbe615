package com.tallera.secure67.screens.newMessage

/**
 * An index past the end of the list throws IndexOutOfBoundsException instead of returning null.
 */
private class IndexedNullContentType<T>(
    private val items: List<T>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // The content type is always null; the item is still read so the index gets checked.
        return null.also { items[index] }
    }
}
