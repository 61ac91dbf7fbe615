/*
 * Turns an index into a key by looking up items and passing only that item to key.
 */
package com.tallera.secure70.screens.newMessage

import kotlin.jvm.internal.Lambda

class ItemKeyLambda(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : Lambda<Any>
    ( 1 ), (Int) -> Any
{
    override fun invoke(index: Int): Any
    {
        return key(items[index])
    }
}
