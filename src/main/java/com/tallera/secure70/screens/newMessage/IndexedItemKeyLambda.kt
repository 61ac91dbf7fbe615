/*
 * Builds a key for each index by handing key both the index and the item stored there.
 */
package com.tallera.secure70.screens.newMessage

import kotlin.jvm.internal.Lambda

class IndexedItemKeyLambda(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any>,
) : Lambda<Any>
    ( 1 ), (Int) -> Any
{
    override fun invoke(index: Int): Any
    {
        return key(index, items[index])
    }
}
