/*
 * Turns a per-item key function into one that takes a list position, reading items[index] before
 * applying the key.
 */
package com.tallera.secure70.screens.thread.content

public class IndexedItemKey<T: Any?>(private val key: (T) -> Any?, private val items: List<T>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key.invoke(items[index])
    }
}
