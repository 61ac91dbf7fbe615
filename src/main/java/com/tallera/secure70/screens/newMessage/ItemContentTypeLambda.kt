/*
 * Turns an item-based content-type function into an index-based one, resolving each index through
 * items first.
 */
package com.tallera.secure70.screens.newMessage

import kotlin.jvm.internal.Lambda

class ItemContentTypeLambda(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any>,
) : Lambda<Any?>
    ( 1 ), (Int) -> Any?
{
    override fun invoke(index: Int): Any?
    {
        return contentType(items[index])
    }
}
